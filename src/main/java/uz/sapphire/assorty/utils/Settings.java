/*
 * Static helpers shared across screens: a banner rotator fed by the image loader, URL building for
 * uploaded images, logging and a delivery-notice threshold. banner first configures the image
 * loader, then reads banner ids and file names from the database. It then starts a timer that
 * shows the next banner every three seconds. The loaded arrays, the loader and the current
 * position live in static fields, so every banner call shares them.
 */
package uz.sapphire.assorty.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import uz.sapphire.assorty.R;
import uz.sapphire.assorty.database.Databases;

public class Settings {

    private static ImageLoader mLoader;
    private static ImageLoaderConfiguration mConfig;
    private static DisplayImageOptions mOptions;
    /**
     * Not reset by banner, so a new rotation continues from the index where the last one stopped.
     */
    private static int position = 0;
    private static final String IMAGE_URL = "http://shop.example/uploads/admin/";
    private static String[] banner_ids, banner_urls;

    // Cycles through the banner images every 3 seconds with a flip animation, until the returned
    // timer is cancelled
    public static CountDownTimer banner(final ImageView imageView) {
        _init(imageView.getContext());
        banner_ids = Databases.getBanners(imageView.getContext());
        banner_urls = Databases.getBannersURLS(imageView.getContext());
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
        // A total duration of Long.MAX_VALUE keeps the timer ticking, in practice, until it is
        // cancelled.
        final CountDownTimer timer = new CountDownTimer(Long.MAX_VALUE, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The handler belongs to the thread that called banner, so the animation and the
                // image load run there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewPropertyAnimator.animate(imageView)
                                .setDuration(500)
                                .rotationXBy(360);
                        // Needs at least one banner. banner_urls must be at least as long as
                        // banner_ids, since both are read with the same index.
                        mLoader.displayImage(imageUrl
                                (banner_ids[position], "banner", banner_urls[position]),
                                imageView);
                        position++;
                        // Wraps back to the first banner; with three banners the index goes 0, 1,
                        // 2, 0.
                        if (position >= banner_ids.length) position = 0;
                    }
                });
            }

            @Override
            public void onFinish() {

            }
        };
        return timer.start();
    }

    /**
     * For example, id "7", category "banner" and file "a.jpg" give IMAGE_URL followed by
     * banner/7/a.jpg.
     */
    public static String imageUrl(String id, String category, String file) {
        return IMAGE_URL + category + '/' + id + '/' + file;
    }

    /**
     * Runs on each banner call. It builds options with memory and disk caching and a 250 ms
     * fade-in, and makes them the loader's defaults.
     */
    private static void _init(Context context) {
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new FadeInBitmapDisplayer(250))
                .build();
        mConfig = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(mOptions)
                .build();
        mLoader = ImageLoader.getInstance();
        mLoader.init(mConfig);
    }

    public static void LOG(String value) {
        Log.i("uz.sapphire.assorti", value);
    }

    /**
     * Returns the delivery text only for sums of 70000 or more; 69999 yields an empty string.
     */
    public static String getBonusSystem(int sum, Context context) {
        String text = "";
        if (sum >= 70000)
            text = context.getResources().getString(R.string.delivery);
        return text;
    }

}
