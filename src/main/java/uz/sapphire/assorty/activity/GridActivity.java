/*
 * Shows a grid of items for the kitchen and category named in the launching intent, and tapping an
 * item opens PagerActivity at that grid position. On SDK versions above Honeycomb, a long press
 * starts dragging the item's image. The shared drag listener dims the screen with a mask and
 * enlarges the package button while the drag hovers over it. A drop on that button writes the item
 * to the Shopcart and refreshes the action bar count. mItem holds the item from the latest click
 * or long press, and both getValues and the drop handler read it.
 */
package uz.sapphire.assorty.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import uz.sapphire.assorty.R;
import uz.sapphire.assorty.adapter.GridAdapter;
import uz.sapphire.assorty.database.Databases;
import uz.sapphire.assorty.database.Shopcart;
import uz.sapphire.assorty.utils.ActionBar;

@SuppressLint("NewApi")
public class GridActivity extends Activity implements AdapterView.OnItemLongClickListener{
	private GridView mGrid;
	private GridAdapter mAdapter;
    private int KITCHEN_ID;
    private int CATEGORY_ID;
    private ActionBar mActionbar;
    private Shopcart mCart;
    private TextView mCount;
    private GridAdapter.Holder holder;
    private GridAdapter.Item mItem;
    private int mDragIndex;
    
    private TransitionDrawable trans;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        
        Intent i = getIntent();
        KITCHEN_ID = i.getIntExtra("kitchen_id",1);
        // category_id arrives as a String extra, so a missing or non-numeric value makes parseInt
        // throw NumberFormatException.
        CATEGORY_ID = Integer.parseInt(i.getStringExtra("category_id"));
        mGrid = (GridView) findViewById(R.id.listView);
        mAdapter = new GridAdapter(this, mGrid, KITCHEN_ID, CATEGORY_ID);
        mGrid.setAdapter(mAdapter);
        // startDrag and drag listeners need API 11. The check is strictly greater, so API 11
        // itself gets no long press either.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB)
        	mGrid.setOnItemLongClickListener(this);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mItem = (GridAdapter.Item) mAdapter.getItem(position);
				Intent i = new Intent(getBaseContext(), PagerActivity.class);
				i.putExtra("kitchen_id", KITCHEN_ID);
				i.putExtra("category_id", CATEGORY_ID);
				// The grid position, not the item id, is passed as "id".
				i.putExtra("id", position);
				i.putExtra("title", mItem.name);
				startActivity(i);
			}
		});
        mCart = new Shopcart(this);
        mActionbar = new ActionBar(this, false);
        mActionbar.refreshCount(mCart);
        mActionbar.setTitle(i.getStringExtra("title"),Databases.getKitchen(GridActivity.this, KITCHEN_ID));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		holder = (GridAdapter.Holder)view.getTag();
		mItem = (GridAdapter.Item) mAdapter.getItem(position);
		ClipData.Item item = new ClipData.Item("","");
		// The clip's label is the position and its content is empty; the drop handler reads mItem
		// rather than the clip.
		ClipData data = new ClipData("" + position, new String[] { "text/plain" }, item);
		holder.image.startDrag(data, new View.DragShadowBuilder(holder.image), null, 0);
		findViewById(R.id.mask).setVisibility(View.VISIBLE);
		findViewById(R.id.mask).setBackgroundResource(R.drawable.drop_shadow);
		// The mask's background must be a TransitionDrawable for this cast, and it fades in over
		// 250 ms.
		trans = (TransitionDrawable) findViewById(R.id.mask).getBackground();
		if(trans!=null) trans.startTransition(250);
		// Each view clears its own listener on DRAG_ENDED, so both listeners are attached again on
		// every long press.
		holder.image.setOnDragListener(mDragListener);
		findViewById(R.id.package_btn).setOnDragListener(mDragListener);
		mDragIndex = position;
		return true;
	}
	
	// Dropping an item on the package button adds it to the cart
	private View.OnDragListener mDragListener = new View.OnDragListener() {
		@Override
		public boolean onDrag(View v, DragEvent event) {
			switch (event.getAction()) {
			// Breaking here returns true, which the view needs in order to keep receiving events
			// for this drag.
			case DragEvent.ACTION_DRAG_STARTED:break;
			case DragEvent.ACTION_DRAG_ENDED:
				trans.resetTransition();
				v.animate().scaleX(1);
				v.animate().scaleY(1);
				findViewById(R.id.mask).setVisibility(View.GONE);
				v.setOnDragListener(null);
				break;
			case DragEvent.ACTION_DRAG_ENTERED:
				if(v.getId()==R.id.package_btn){
					v.animate().scaleX(1.3f);
					v.animate().scaleY(1.3f);
				}
				return true;
			case DragEvent.ACTION_DRAG_EXITED:
				if(v.getId()==R.id.package_btn){
					v.animate().scaleX(1.0f);
					v.animate().scaleY(1.0f);
				}
				v.invalidate();
				return true;
			case DragEvent.ACTION_DROP:
				if(v.getId()==R.id.package_btn){
					// getValues stores the stored count plus one, so an item already in the cart
					// with item_count 2 is updated to 3.
					if(mCart.exists(mItem.id))
						mCart.update(getValues());
					else mCart.insert(getValues());
					mActionbar.refreshCount(mCart);
					mActionbar.vibrate();
					// The scale is reset at once, because ENTERED animated the button up to 1.3.
					v.setScaleX(1);
					v.setScaleY(1);
				}
				return true;
			default:
				return false;
			}
			return true;
		}
	};
	
    @Override
    protected void onResume() {
    	super.onResume();
        // The count is refreshed here because the cart may have changed while another activity was
        // in front.
        mActionbar.refreshCount(mCart);
    }
    
    public ContentValues getValues(){
    	ContentValues values = new ContentValues();
    	values.put("id", mItem.id);
    	values.put("item_count", mCart.getCount(mItem.id)+1);
		values.put("title", mItem.name);
		values.put("image", mItem.image);
		values.put("price", mItem.price);
    	return values;
    }
}
