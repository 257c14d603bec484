/*
 * Shows a swipeable pager of items where the user picks a quantity of the current item and adds it
 * to a shopping cart. onCreate builds the ItemAdapter either for one item or for a kitchen and
 * category pair, depending on the "is_item" extra, then jumps to the starting page after a short
 * delay. The item field holds the current page's data; onPageSelected refreshes it, and the click
 * listeners read it together with mItemPager's count to update the price and the cart. mShopcart
 * is closed in onPause and reopened in onResume, so cart calls happen only between those two.
 */
package uz.sapphire.assorty.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import uz.sapphire.assorty.R;
import uz.sapphire.assorty.adapter.GridAdapter;
import uz.sapphire.assorty.adapter.ItemAdapter;
import uz.sapphire.assorty.database.Shopcart;
import uz.sapphire.assorty.fragment.ItemPager;
import uz.sapphire.assorty.utils.ActionBar;
import uz.sapphire.assorty.utils.ZoomTransformation;

public class PagerActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    private ViewPager mPager;
    private ItemAdapter mItemAdapter;
    private ActionBar mActionbar;
    private TextView mTitle, mCount;
    private ItemPager mItemPager;
    private Shopcart mShopcart;
    private GridAdapter.Item item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.viewpager_item);

        Intent intent = getIntent();
        if (intent.getBooleanExtra("is_item", false)) {
            // The "id" extra is read as a string here and parsed, so a missing or non-numeric
            // value throws NumberFormatException.
            mItemAdapter = new ItemAdapter(getSupportFragmentManager(), this,Integer.parseInt(intent.getStringExtra("id")));
        } else {
            // Either id missing from the intent falls back to 1.
            mItemAdapter = new ItemAdapter(getSupportFragmentManager(), this, intent.getIntExtra("kitchen_id", 1), intent.getIntExtra("category_id", 1));
        }

        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mItemAdapter);
        mPager.setOnPageChangeListener(this);
        mPager.setPageTransformer(true, new ZoomTransformation());
        // Because the jump runs 100 ms later, the reads below still see the pager's current page
        // at this moment (normally page 0). onPageSelected then updates the item, title and price
        // once the jump lands on another page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPager.setCurrentItem(intent.getIntExtra("id", 0), true);
            }
        }, 100);

        mItemPager = (ItemPager) mItemAdapter.getItem(mPager.getCurrentItem());
        item = mItemAdapter.getItem(mPager.getCurrentItem(), true);

        mShopcart = new Shopcart(this);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(mItemAdapter.getPageTitle(mPager.getCurrentItem()));

        mActionbar = new ActionBar(this, true);
        mActionbar.refreshCount(mShopcart);
        mActionbar.setTitle(intent.getStringExtra("title"));
        mActionbar.setListeners(mMinusOne, mPlusOne, mAddItem);
        // The shown price comes from the pager's chosen count and the adapter's price for the
        // current page.
        mActionbar.setPrice(mItemPager.getCount(), mItemAdapter.getPrice(mPager.getCurrentItem()));
        mCount = mActionbar.getCountView();
        // The count view starts at "1" whatever the pager's own count is.
        mCount.setText("1");
    }

    private View.OnClickListener mMinusOne = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // minus updates the count view itself; the price is then recomputed from the new count
            // and the current item's price.
            mItemPager.minus(mCount);
            mActionbar.setPrice(mItemPager.getCount(), item.price);
        }
    };

    private View.OnClickListener mPlusOne = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mItemPager.plus(mCount);
            mActionbar.setPrice(mItemPager.getCount(), item.price);
        }
    };

    private View.OnClickListener mAddItem = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            set(item.id);
            mActionbar.vibrate();
        }
    };

    /**
     * Only a positive count changes the cart. An existing row has its quantity summed: 2 already
     * in the cart plus 3 chosen stores 5. Otherwise a new row is inserted, and the action bar's
     * cart count is refreshed afterwards.
     */
    public void set(String id) {
        if (mItemPager.getCount() > 0) {
            if (mShopcart.exists(id)) {
                mShopcart.update(getValues(true, mItemPager.getCount()));
            } else {
                mShopcart.insert(getValues(false, mItemPager.getCount()));
            }
            mActionbar.refreshCount(mShopcart);
        }
    }

    /**
     * isExists picks whether item_count is the stored count plus count or count alone; the other
     * columns always come from the current item.
     */
    public ContentValues getValues(boolean isExists, int count) {
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        if (isExists) {
            values.put("item_count", mShopcart.getCount(item.id) + count);
        } else {
            values.put("item_count", count);
        }
        values.put("title", item.name);
        values.put("image", item.image);
        values.put("price", item.price);

        return values;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The cart is closed while paused, and onResume creates a new Shopcart, so listeners must
        // not touch it in between.
        mShopcart.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mShopcart = new Shopcart(this);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // The page index argument is ignored; the pager's current item is read instead.
        item = mItemAdapter.getItem(mPager.getCurrentItem(), false);
        mTitle.setText(mItemAdapter.getPageTitle(mPager.getCurrentItem()));
        // Appending "" turns the page title into a String for setTitle.
        mActionbar.setTitle(mItemAdapter.getPageTitle(mPager.getCurrentItem()) + "");
        mActionbar.setPrice(mItemPager.getCount(), mItemAdapter.getPrice(mPager.getCurrentItem()));
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
