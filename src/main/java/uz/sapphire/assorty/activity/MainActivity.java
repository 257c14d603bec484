/*
 * Holds the category pager and the cart list on one screen. The menu and orders buttons switch
 * between them, and each button's selected state records which view is showing. onCreate wires the
 * views, adapters and listeners, sets up the action bar's order and clear buttons, and starts the
 * banner timer. It then opens the basket if the intent asks for it, or the catalog otherwise. The
 * cart is wiped in onDestroy only when the screen started in catalog mode. Both adapters close
 * their databases in onStop, and the cart list is reloaded in onResume.
 */
package uz.sapphire.assorty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import uz.sapphire.assorty.R;
import uz.sapphire.assorty.adapter.CategoryAdapter;
import uz.sapphire.assorty.adapter.GridAdapter;
import uz.sapphire.assorty.adapter.OrderAdapter;
import uz.sapphire.assorty.database.Shopcart;
import uz.sapphire.assorty.utils.ActionBar;
import uz.sapphire.assorty.utils.Settings;

public class MainActivity extends FragmentActivity {
	
	/**
	 * This is set once in onCreate; when true, onDestroy clears the cart.
	 */
	private boolean mClearCart = false;
	private ViewPager mPager;
	private OrderAdapter mOrderAdapter;
	private CategoryAdapter mAdapter;
	private Button mMain;
	private Button mOrders;
	private Button mReustarant;
	private Button mDevelopers;
	private Button mToOrder;
	private ListView mPackage;
	private ImageView mBannerView;
	private ActionBar mActionbar;
	private CountDownTimer mBannerTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		_initViews();
		_initAdapters();
		_initListeners();
		mActionbar = new ActionBar(this);
		mActionbar.initOrderButtons();
		// The second listener empties the cart and then refreshes the list so that the empty-cart
		// view appears.
		mActionbar.setOrderListener(mToOrderClick, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Shopcart db = new Shopcart(getBaseContext());
				db.clear();
				db.close();
				mOrderAdapter.refresh();
				toggleEmpty();
			}
		});
		// Settings.banner returns the timer that drives the banner image; onDestroy cancels it.
		mBannerTimer = Settings.banner(mBannerView);
		mPackage.setOnItemClickListener(mItemClickListener);
		boolean openBasket = getIntent().getBooleanExtra(ActionBar.EXTRA_OPEN_BASKET, false);
		// A caller that asks for the basket keeps the cart when this screen is destroyed; a plain
		// start clears it.
		if(openBasket){
			openBasket();
			mClearCart = false;
		}else{
			openCatalog();
			mClearCart = true;
		}
	}

	private void _initListeners(){
		mMain.setOnClickListener(mMenuClick);
		mOrders.setOnClickListener(mOrderClick);
		mDevelopers.setOnClickListener(mDevelopersClick);
		mReustarant.setOnClickListener(mReustarantClick);
	}

	private void _initViews(){
		mPager = (ViewPager) findViewById(R.id.main);
		mPackage = (ListView) findViewById(R.id.package_list);
		mBannerView = (ImageView) findViewById(R.id.banner_s);
		mMain = (Button) findViewById(R.id.btn_menu);
		mOrders = (Button) findViewById(R.id.btn_orders);
		mReustarant = (Button) findViewById(R.id.reustarant_info);
		mDevelopers = (Button) findViewById(R.id.developer_info);
	}
	
	private void _initAdapters(){
		mAdapter = new CategoryAdapter(this, getSupportFragmentManager());
		mOrderAdapter = new OrderAdapter(this);
		mPager.setAdapter(mAdapter);
		mPackage.setAdapter(mOrderAdapter);
	}
	
	private View.OnClickListener mOrderClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openBasket();
		}
	};
	
	private View.OnClickListener mReustarantClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getBaseContext(), AboutReustarant.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener mDevelopersClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getBaseContext(), AboutDeveloper.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener mMenuClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openCatalog();
		}
	};
	

	/**
	 * This does nothing if the orders button is already selected. Only the pager's visibility
	 * changes here, and the cart list is reloaded from the database.
	 */
	private void openBasket(){
		if(!mOrders.isSelected()){
			mPager.setVisibility(View.GONE);
			mOrders.setSelected(true);
			mMain.setSelected(false);
			mOrderAdapter.refresh();
		}
	}

	/**
	 * This is the mirror of openBasket. Selecting the menu button makes the pager visible again,
	 * and nothing else is reloaded.
	 */
	private void openCatalog(){
		if(!mMain.isSelected()){
			mPager.setVisibility(View.VISIBLE);
			mOrders.setSelected(false);
			mMain.setSelected(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The banner stops turning with the screen that shows it.
		mBannerTimer.cancel();
		if(mClearCart){
			Shopcart db = new Shopcart(this);
			db.clear();db.close();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The databases close whenever the screen is hidden. onResume then calls refresh on the
		// order adapter before the list is shown again.
		mOrderAdapter.closeDB();
		mAdapter.closeDB();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mOrderAdapter.refresh();
		toggleEmpty();
	}

	/**
	 * With one or more cart rows the list is shown; with zero rows the empty-cart view is shown
	 * instead.
	 */
	private void toggleEmpty(){
		if(mOrderAdapter.getCount()>0){
			findViewById(R.id.empty_cart).setVisibility(View.GONE);
			findViewById(R.id.package_layout_list).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.package_layout_list).setVisibility(View.GONE);
			findViewById(R.id.empty_cart).setVisibility(View.VISIBLE);
		}
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The last row is never opened. With 4 rows, taps on positions 0 to 2 open
			// PagerActivity and a tap on position 3 does nothing.
			if(position!=mOrderAdapter.getCount()-1){			
				Intent i = new Intent(getBaseContext(), PagerActivity.class);
				// Unlike the grid screens, this passes the item's own id together with an is_item
				// flag, not a position.
				i.putExtra("is_item", true);
				i.putExtra("title", ((GridAdapter.Item)mOrderAdapter.getItem(position)).name);
				i.putExtra("id", ((GridAdapter.Item)mOrderAdapter.getItem(position)).id);
				i.putExtra("Assorti", 0);
				startActivity(i);
			}			
		}
	};
	
	private View.OnClickListener mToOrderClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Shopcart db = new Shopcart(getBaseContext());
			// An empty cart only shows a toast. The order screen opens only when the cart has at
			// least one item, and the database is closed on both paths.
			if(db.getItemCount()==0){
				Toast.makeText(getBaseContext(), getResources().getString(R.string.empty_basket), Toast.LENGTH_SHORT).show();
			}else{
				Intent i = new Intent(MainActivity.this, OrderActivity.class);
				startActivity(i);
				// The transition override must come right after startActivity to apply to this
				// switch.
				overridePendingTransition(R.anim.activity_order_slide_from_bottom, R.anim.activity_go_to_back);		
			}
			db.close();
		}
	};
	
	
}
