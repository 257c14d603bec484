/*
 * Feeds a list of name and image rows in one of two modes. The one-argument constructor lists cart
 * rows from shop_cart with meal images; the two-argument one lists the live categories of a
 * kitchen with category images. The mode is fixed at construction. refresh reloads cart rows and
 * changeKitchen switches to another kitchen's categories, each closing the old cursor before
 * replacing it and notifying. getView builds each row from getItem and hands the image address to
 * the shared ImageLoader.
 */
package uz.sapphire.assorty.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import uz.sapphire.assorty.R;
import uz.sapphire.assorty.database.Databases;
import uz.sapphire.assorty.database.Shopcart;

public class PagerAdapter extends BaseAdapter {

    private Databases mDatabases;
    private Shopcart mShopcart;
    public static final String TBL_CATEGORY = "tbl_category";
    private Context mContext;
    private ImageLoader mLoader;
    private ImageLoaderConfiguration mConfig;
    private DisplayImageOptions mOptions;
    private boolean isOrder = false;

    /**
     * Defaults to 1; the category constructor replaces it using the page index.
     */
    private int KITCHEN_ID = 1;
    private Cursor mCursor;

    public PagerAdapter(Context context) {
        mContext = context;
        mShopcart = new Shopcart(mContext);
        mCursor = getOrderItems();
        isOrder = true;
        _init();
    }

    public PagerAdapter(Context context, int id) {
        mContext = context;
        // Page indexes start at 0 and kitchen ids at 1, so page 0 shows kitchen 1 and page 2 shows
        // kitchen 3.
        KITCHEN_ID = id + 1;
        mDatabases = new Databases(mContext);
        mShopcart = new Shopcart(mContext);
        mCursor = getCursor(KITCHEN_ID);
        _init();
    }

    public void refresh() {
        mCursor.close();
        mCursor = getOrderItems();
        notifyDataSetChanged();
    }

    private Cursor getOrderItems() {
        return mShopcart.getReadableDatabase().rawQuery("SELECT * FROM shop_cart", null);
    }

    // Inserts "c" before the four-character extension of the image file name
    private static String imageUrl(String id, String category, String image) {
        // For example, id 7 and image cat.png give category/7/catc.png. The image name needs at
        // least four characters or substring throws.
        return "http://shop.example/uploads/admin/" + category + "/" + id + "/" + image.substring(0, image.length() - 4) + "c" + image.substring(image.length() - 4, image.length());
    }

    private String getCursorItem(String name) {
        return mCursor.getString(mCursor.getColumnIndex(name));
    }

    public Cursor getCursor(int ID) {
        // Assigns mCursor as well as returning it, so the cursor field already holds the new rows
        // when the caller stores the result.
        return mCursor = mDatabases.getWritableDatabase().rawQuery("SELECT * FROM " + TBL_CATEGORY + " WHERE kitchen_id = " + ID + " AND is_deleted = 0", null);
    }

    public void changeKitchen(int ID) {
        mCursor.close();
        mCursor = getCursor(ID);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCursor.getCount();
    }

    @Override
    public Object getItem(int i) {
        // Out-of-range positions throw CursorIndexOutOfBoundsException rather than returning null.
        // In order mode the image is a meal URL built from the cart row's id; in category mode it
        // comes from the row's image column.
        if (mCursor.moveToPosition(i)) {
            GridAdapter.Item item = new GridAdapter.Item();
            item.id = getCursorItem("id");
            item.image = isOrder ? GridAdapter.imageUrl(item.id, "meal") : imageUrl(item.id, "category", getCursorItem("image"));
            item.name = getCursorItem("title");
            return item;
        } else
            throw new CursorIndexOutOfBoundsException("INDEX_OUT_OF_BOUNDS_EXCEPTION");
    }

    private void _init() {

        mOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading()
                .showStubImage(R.drawable.ic_loading)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
        mConfig = new ImageLoaderConfiguration.Builder(mContext).defaultDisplayImageOptions(mOptions).build();
        mLoader = ImageLoader.getInstance();
        mLoader.init(mConfig);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Closes Shopcart, and Databases where the category constructor opened it.
     */
    public void closeDB() {
        mShopcart.close();
        if (mDatabases != null) mDatabases.close();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GridAdapter.Holder holder;
        // A Holder is created only for newly inflated rows and holds just the image and title
        // views; recycled rows reuse the one in their tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.main_list_item, null);
            holder = new GridAdapter.Holder();
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.name = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        }
        GridAdapter.Item info = (GridAdapter.Item) getItem(i);
        if (info != null) {
            holder = (GridAdapter.Holder) view.getTag();
            holder.name.setText(info.name);
            // No per-call options are passed, so the loader uses its default display options.
            mLoader.displayImage(info.image, holder.image);
        }
        return view;
    }
}
