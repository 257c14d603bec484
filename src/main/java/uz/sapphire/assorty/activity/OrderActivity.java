/*
 * Collects a name, phone number, address and a counter, and shows a one-line summary of the cart.
 * A background thread sends the order as a POST body of "data=" followed by a hand-built JSON
 * array. checkForEmpty marks every empty field and starts that thread only when all three fields
 * are filled. The thread shows a progress dialog, posts with 10-second timeouts and toasts success
 * or failure. It then dismisses the dialog and finishes the activity.
 */
package uz.sapphire.assorty.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import uz.sapphire.assorty.R;
import uz.sapphire.assorty.database.Shopcart;

public class OrderActivity extends Activity{

	private Button mOrder;
	private EditText mUser;
	private EditText mPhone;
	private EditText mAddress;
	private TextView mCount;
	private Shopcart mShopcart;
	private TextView mOrderText;
	private ProgressDialog mProgress;
	/**
	 * The counter starts at 0 and the minus button never takes it below 0; createJSON sends it as
	 * userCount.
	 */
	private int count = 0;

	public String getMSG(int id){
		return getResources().getString(id);
	}

	/**
	 * A Thread can be started only once, so checkForEmpty starts it only while it is new: a second
	 * tap on the order button does nothing.
	 */
	private Thread mSend = new Thread(new Runnable() {
		@Override
		public void run() {
			OrderActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {mProgress.show();}
			});
			// The same 10000 ms limit applies to both connecting and waiting for data.
			int TIMEOUT_MILLISEC = 10000;
			try {

				HttpParams httpParams = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
				HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);

				//create a new HttpClient and Post Header
				HttpClient client = new DefaultHttpClient(httpParams);
				HttpPost request = new HttpPost("https://orders.example/sync/order");

				// The JSON is built at send time from the current field values and encoded as
				// UTF-8.
				request.setEntity(new ByteArrayEntity(("data="+createJSON()).getBytes("UTF8")));
				// Only a 2xx answer counts as sent. Any other status is reported as not sent.
				int status = client.execute(request).getStatusLine().getStatusCode();
				// Integer division keeps only the status class: 201 gives 2 and passes, while 404
				// gives 4 and throws into the catch below.
				if (status / 100 != 2) throw new IOException("The order server answered " + status);
				OrderActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {Toast.makeText(getBaseContext(), getMSG(R.string.sent), Toast.LENGTH_SHORT).show();}
				});

			} catch(Exception e) {
				e.printStackTrace();
				OrderActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {Toast.makeText(getBaseContext(), getMSG(R.string.error_not_sent), Toast.LENGTH_SHORT).show();}
				});
			}
			// This runs after either branch, so the activity closes even when sending failed.
			OrderActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {sent();}
			});
		}
	});

	private void sent(){
		mProgress.dismiss();
		overridePendingTransition(R.anim.activity_come_from_back, R.anim.activity_order_slide_to_bottom);
		finish();

	}

	private View.OnClickListener mMinusOne = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The counter floors at zero, so repeated taps at 0 leave it at 0.
			if(count>0) --count;
			mCount.setText(count+"");
		}
	};

	private View.OnClickListener mPlusOne = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			++count;
			mCount.setText(count+"");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_activity);
		mOrder = (Button) findViewById(R.id.order);
		mUser = (EditText) findViewById(R.id.name);
		mPhone = (EditText) findViewById(R.id.phone);
		mAddress = (EditText) findViewById(R.id.location);
		mCount = (TextView) findViewById(R.id.count);
		ImageView minus = (ImageView) findViewById(R.id.btn_minus);
		ImageView plus = (ImageView) findViewById(R.id.btn_plus);
		minus.setOnClickListener(mMinusOne);
		plus.setOnClickListener(mPlusOne);
		mShopcart = new Shopcart(this);
		mOrderText = (TextView) findViewById(R.id.order_text);
		// The summary is built once, when the screen is created.
		mOrderText.setText(getOrder());

		mOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkForEmpty();
			}
		});
		// The dialog must exist before the send thread runs. The thread can only start from the
		// order button, so it always starts after onCreate has built the dialog.
		_initAlert();
	}

	/**
	 * This gives one object in an array, for example
	 * [{"userName":"A","userPhone":"1","userAddress":"X","userCount":"2","orderProducts":"5-2,7-1"}].
	 */
	private String createJSON(){
		return "[{"
				+object("userName",mUser.getText())+","
				+object("userPhone",mPhone.getText())+","
				+object("userAddress",mAddress.getText())+","
				+object("userCount",""+count)+","
				+object("orderProducts",getProducts())
				+"}]";
	}

	public void checkForEmpty(){
		boolean result = false;

		// All three checks always run, so every empty field gets its own error, not just the
		// first.
		if(TextUtils.isEmpty(mAddress.getText().toString())){
			mAddress.setError(getResources().getString(R.string.empty_address));
			result = true;
		}if(TextUtils.isEmpty(mPhone.getText().toString())){
			mPhone.setError(getResources().getString(R.string.empty_phone));
			result = true;
		}if(TextUtils.isEmpty(mUser.getText().toString())){
			mUser.setError(getResources().getString(R.string.empty_name));
			result = true;
		}if(!result && mSend.getState() == Thread.State.NEW) mSend.start();
	} 

	private String getOrder(){
		// This gives the item count, a label, the cart total and a currency label, joined in that
		// order.
		return mShopcart.getItemCount()+" "+getMSG(R.string.what_buy)+" "+mShopcart.getCash()+getMSG(R.string.sum);
	}

	private String object(String key,Editable value){
		try {
			// Escape backslashes and quotes so user input stays inside the JSON string
			String escaped = value.toString().replace("\\", "\\\\").replace("\"", "\\\"");
			// The escaped text is encoded with the default charset and decoded back as UTF-8. If
			// that throws, the method returns an empty string.
			return "\""+key+"\":\""+(new String(escaped.getBytes(),"UTF-8"))+"\"";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * This overload is used for the counter and the product list, and it inserts the value without
	 * escaping.
	 */
	private String object(String key,String value){
		return "\""+key+"\":\""+value+"\"";
	}

	// Builds "id-count" pairs separated by commas for every cart row
	private String getProducts(){
		// Every row of shop_cart is read, and each row gives one id-count pair.
		Cursor c = mShopcart.getReadableDatabase().rawQuery("SELECT * FROM shop_cart", null);
		int rows = c.getCount();
		String result = "";
		for(int i=0;i<rows;++i){
			if(c.moveToPosition(i))
				result += c.getString(c.getColumnIndex("id"))+"-"+c.getString(c.getColumnIndex("item_count"))+",";
		}
		c.close();
		// This drops the trailing comma, so "5-2,7-1," becomes "5-2,7-1"; an empty cart gives "".
		if(!TextUtils.isEmpty(result))
			result = result.substring(0, result.length()-1);
		return result;
	}

	private void _initAlert(){
		mProgress = new ProgressDialog(this);
		mProgress.setIndeterminate(true);
		// Because the dialog cannot be cancelled, it stays on screen until sent() dismisses it.
		mProgress.setCancelable(false);
		mProgress.setMessage(getMSG(R.string.sending));
	}



}
