/*
 * Shows the restaurant photos as a scrolling list by wrapping a PagerImages instance in a plain
 * list adapter. The count and items come from PagerImages. Each row is an ImageView that the
 * shared image loader fills asynchronously from the URL PagerImages.imageUrl builds for the item.
 * onCreate must set mImages and mLoader before the list gets its adapter, because the adapter
 * reads both.
 */
package uz.sapphire.assorty.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import uz.sapphire.assorty.R;
import uz.sapphire.assorty.adapter.PagerImages;

/**
 * Lists the same restaurant photos that AboutReustarant pages through.
 */
public class ReustarantListView extends Activity {

    private PagerImages mImages;
    private ImageLoader mLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reustarant_list_view);
        // PagerImages also sets up the shared image loader.
        mImages = new PagerImages(this);
        mLoader = ImageLoader.getInstance();
        ((ListView) findViewById(R.id.photo_list)).setAdapter(mPhotos);
    }

    /**
     * Created during field initialisation, before onCreate runs, but only queried after
     * setAdapter, so by then mImages and mLoader are already set.
     */
    private BaseAdapter mPhotos = new BaseAdapter() {
        @Override
        public int getCount() {
            return mImages.getCount();
        }

        @Override
        public Object getItem(int i) {
            return mImages.getItem(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Only ImageViews are ever created here, so a recycled row can be cast back and
            // reused.
            ImageView image = view == null ? new ImageView(ReustarantListView.this) : (ImageView) view;
            image.setAdjustViewBounds(true);
            // The item is cast to String, so any other item type from PagerImages would throw
            // ClassCastException here.
            mLoader.displayImage(PagerImages.imageUrl((String) getItem(i)), image);
            return image;
        }
    };
}
