/*
 * Shows the same item grid as GridActivity for the kitchen and category in the intent, and a click
 * opens PagerActivity at that position. There is no long press or drag. The Shopcart is read only
 * to show the action bar count, which is refreshed again in onResume.
 */
package uz.sapphire.assorty.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import uz.sapphire.assorty.R;
import uz.sapphire.assorty.adapter.GridAdapter;
import uz.sapphire.assorty.database.Databases;
import uz.sapphire.assorty.database.Shopcart;
import uz.sapphire.assorty.utils.ActionBar;

public class GridActivityGingerbread extends Activity{
	private GridView mGrid;
	private GridAdapter mAdapter;
    private int KITCHEN_ID;
    private int CATEGORY_ID;
    private ActionBar mActionbar;
    private Shopcart mCart;
    private GridAdapter.Item mItem;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        
        Intent i = getIntent();
        KITCHEN_ID = i.getIntExtra("kitchen_id",1);
        // A missing or non-numeric category_id String extra makes parseInt throw
        // NumberFormatException.
        CATEGORY_ID = Integer.parseInt(i.getStringExtra("category_id"));
        mGrid = (GridView) findViewById(R.id.listView);
        mAdapter = new GridAdapter(this, mGrid, KITCHEN_ID, CATEGORY_ID);
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mItem = (GridAdapter.Item) mAdapter.getItem(position);
				Intent i = new Intent(getBaseContext(), PagerActivity.class);
				i.putExtra("kitchen_id", KITCHEN_ID);
				i.putExtra("category_id", CATEGORY_ID);
				// The position within this kitchen and category list is passed as "id", not the
				// item's own id.
				i.putExtra("id", position);
				i.putExtra("title", mItem.name);
				startActivity(i);
			}
		});
        mCart = new Shopcart(this);
        mActionbar = new ActionBar(this, false);
        mActionbar.refreshCount(mCart);
        mActionbar.setTitle(i.getStringExtra("title"),Databases.getKitchen(GridActivityGingerbread.this, KITCHEN_ID));
	}

	
    @Override
    protected void onResume() {
    	super.onResume();
        mActionbar.refreshCount(mCart);
    }
    
    /**
     * Builds a cart row from mItem with item_count one above the stored count. mItem is set only
     * by a grid click, so a click must come before any call to this method.
     */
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
