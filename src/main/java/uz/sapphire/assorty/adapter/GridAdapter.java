/*
 * Shows the meals of one kitchen and category in a GridView, each cell with a name, a price and an
 * image fetched over the network. The constructor stores the ids, queries tbl_meal once and then
 * sets up the image loader and a scroll listener on the same grid. That order means the cursor and
 * loader are ready before the grid asks for views. getView turns each cursor row into an Item
 * through getItem and binds it through a Holder kept in the view tag. Item and Holder are public
 * and are also used by the other adapters.
 */
package uz.sapphire.assorty.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.Serializable;
import java.util.Locale;

import uz.sapphire.assorty.R;
import uz.sapphire.assorty.database.Databases;

public class GridAdapter extends BaseAdapter {

    private Cursor mCursor;
    private Databases mDatabase;
    private Context mContext;
    private DisplayImageOptions mOptions;
    private ImageLoaderConfiguration mConfig;
    private ImageLoader mLoader;


    /**
     * These default to 1, but the constructor replaces them with its arguments before getAllMeals
     * builds its query.
     */
    private int KITCHEN_ID = 1;
    private int CATEGORY_ID = 1;

    /**
     * Builds the image path from the category folder and the id; for example, id 5 and category
     * meal give meal/5/meal-5-1d.png under the uploads folder.
     */
    public static String imageUrl(String id, String category) {
        return "http://shop.example/uploads/admin/" + category + "/" + id + "/" + category + "-" + id + "-1d.png";
    }

    public GridAdapter(Context context, GridView gridView, int kitchen_id, int category_id) {
        mContext = context;
        KITCHEN_ID = kitchen_id;
        CATEGORY_ID = category_id;
        mDatabase = new Databases(context);
        mCursor = getAllMeals();
        _init(gridView);
    }

    public Cursor getAllMeals() {
        // Rows marked is_deleted are left out, and the two ids are joined into the SQL as numbers.
        return mDatabase.getWritableDatabase().rawQuery("SELECT * FROM tbl_meal WHERE is_deleted = 0 AND kitchen_id = " + KITCHEN_ID + " AND category_id = " + CATEGORY_ID, null);
    }

    private void _init(GridView gridView) {
        mOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading()
                .showStubImage(R.drawable.ic_loading)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new FadeInBitmapDisplayer(gridView.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime)))
                .build();

        // ImageLoader is a process-wide singleton, and PagerAdapter and PagerImages also call init
        // on it. Universal Image Loader keeps the first configuration, so these options are its
        // defaults only if this init runs first; getView passes them with each image.
        mConfig = new ImageLoaderConfiguration.Builder(mContext).defaultDisplayImageOptions(mOptions).build();
        mLoader = ImageLoader.getInstance();
        mLoader.init(mConfig);

        // Passes true for pausing while the user drags and false for flings, so loading stops only
        // during a touch scroll.
        PauseOnScrollListener onScroll = new PauseOnScrollListener(mLoader, true, false);

        gridView.setOnScrollListener(onScroll);
    }

    @Override
    public int getCount() {
        return mCursor.getCount();
    }

    private String getCursorItem(String name) {
        return mCursor.getString(mCursor.getColumnIndex(name));
    }

    @Override
    public Object getItem(int position) {
        Item item;
        // Positions outside the cursor give null. The title is upper-cased in the device locale,
        // so an item's name can differ from the stored title.
        if (mCursor.moveToPosition(position)) {
            item = new Item();
            item.id = getCursorItem("id");
            item.name = getCursorItem("title").toUpperCase(Locale.getDefault());
            item.price = getCursorItem("price");
            item.image = getCursorItem("image");
        } else item = null;
        return item;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new cell is inflated only when no recycled view is given. Its Holder is stored as the
        // tag so later calls skip the findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.grid_item, null);
            Holder h = new Holder();
            h.image = (ImageView) view.findViewById(R.id.image);
            h.name = (TextView) view.findViewById(R.id.name);
            h.price = (TextView) view.findViewById(R.id.price);
            h.progress = view.findViewById(R.id.progress);

            view.setTag(h);
        }
        Item item = (Item) getItem(i);
        final Holder holder = (Holder) view.getTag();
        // The loader shows the stub in a recycled cell and drops a late image meant for its last
        // meal. The progress view is hidden and the image shown only once loading completes.
        mLoader.displayImage(imageUrl(item.id, "meal"), holder.image, mOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                holder.progress.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
            }
        });
        holder.name.setText(item.name);
        holder.price.setText(item.price);
        return view;
    }

    /**
     * Value object passed between adapters; being Serializable, it can travel in a Bundle or
     * Intent. Which column fills each field depends on the adapter that builds it; for example,
     * OrderAdapter puts the item count in image.
     */
    public static class Item implements Serializable {
        public String id;
        public String name;
        public String price;
        public String image;
        public String information;

    }

    /**
     * Caches the child views of one cell; PagerAdapter fills only image and name.
     */
    public static class Holder {
        public View progress;
        public ImageView image;
        public TextView name;
        public TextView price;
    }
}
