/*
 * Shows a fixed set of three photos as pages of a ViewPager, each a full-size ImageView loaded
 * from the network; tapping any page opens ReustarantListView. Pages are created in
 * instantiateItem and added to the container. The ImageView itself is the page key:
 * isViewFromObject compares it by identity and destroyItem removes it.
 */
package uz.sapphire.assorty.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import uz.sapphire.assorty.R;
import uz.sapphire.assorty.activity.ReustarantListView;

public class PagerImages extends android.support.v4.view.PagerAdapter {
    private Context mContext;

    private ImageLoader mLoader;
    private ImageLoaderConfiguration mConfig;
    private DisplayImageOptions mOptions;

    /**
     * The photo ids; their number sets the page count, and each one fills the photo URL.
     */
    private String[] id = {"24", "32", "39"};

    public PagerImages(Context context) {
        mContext = context;
        _init();
    }

    private void _init() {
        // Unlike the other adapters, these options do not reset the view before loading.
        mOptions = new DisplayImageOptions.Builder()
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
    public int getCount() {
        return id.length;
    }

    public Object getItem(int position) {
        return id[position];
    }

    public static String imageUrl(String id) {
        // For example, id 5 gives photo/5/photo-5-1c.jpg under the uploads folder.
        return "http://shop.example/uploads/admin/photo/" + id + "/photo-" + id + "-1c.jpg";
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        // FIT_XY stretches the photo to fill the page whatever its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ReustarantListView.class);
                mContext.startActivity(intent);
            }
        });
        // The image loads asynchronously, so the page is added and returned at once and fills in
        // later.
        mLoader.displayImage(imageUrl((String) getItem(position)), imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
