/*
 * Inflates the about_reustarant layout and gives its photos pager a PagerImages adapter, which
 * supplies the photo pages. Nothing else happens here and no state is kept.
 */
package uz.sapphire.assorty.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import uz.sapphire.assorty.R;
import uz.sapphire.assorty.adapter.PagerImages;

/**
 * The restaurant's info text above a pager of its photos.
 */
public class AboutReustarant extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_reustarant);
        ((ViewPager) findViewById(R.id.photos)).setAdapter(new PagerImages(this));
    }
}
