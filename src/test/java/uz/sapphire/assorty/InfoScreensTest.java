/*
 * Robolectric tests that build the information screens on the JVM, act on their views and read the
 * activity each screen starts next from its shadow's recorded intents. The tutorial's start button
 * must open MainActivity and finish the tutorial. The restaurant screen's three-photo pager must
 * page and open the photo list when a photo is tapped, and the list is then built from that very
 * intent. The developer screen must show its string resource.
 */
package uz.sapphire.assorty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uz.sapphire.assorty.activity.AboutDeveloper;
import uz.sapphire.assorty.activity.AboutReustarant;
import uz.sapphire.assorty.activity.MainActivity;
import uz.sapphire.assorty.activity.ReustarantListView;
import uz.sapphire.assorty.activity.Tutorial;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void tutorialButtonOpensTheMainScreenAndCloses() {
        Tutorial tutorial = Robolectric.setupActivity(Tutorial.class);
        // performClick runs the click listener at once, so the started intent and the finishing
        // flag are already recorded when the assertions read them.
        tutorial.findViewById(R.id.tutorial_start).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void restaurantPagesThroughItsPhotosAndATappedPhotoOpensTheList() {
        AboutReustarant about = Robolectric.setupActivity(AboutReustarant.class);
        ViewPager photos = (ViewPager) about.findViewById(R.id.photos);
        assertEquals(3, photos.getAdapter().getCount());
        for (int page = 1; page < 3; page++) {
            // Passing false jumps straight to the page with no scroll animation, so getCurrentItem
            // reports the new page without advancing any clock.
            photos.setCurrentItem(page, false);
            assertEquals(page, photos.getCurrentItem());
        }
        photos.getChildAt(0).performClick();
        Intent started = shadowOf(about).getNextStartedActivity();
        assertEquals(ReustarantListView.class.getName(), started.getComponent().getClassName());

        // Building the list from the captured intent, rather than with setupActivity, gives it
        // exactly the extras the restaurant screen sent, and the three-item list with "39" at
        // index 2 is checked against that.
        ReustarantListView list = Robolectric.buildActivity(ReustarantListView.class, started).setup().get();
        ListView photoList = (ListView) list.findViewById(R.id.photo_list);
        assertEquals(3, photoList.getAdapter().getCount());
        assertEquals("39", photoList.getAdapter().getItem(2));
    }

    @Test
    public void developersScreenShowsItsText() {
        AboutDeveloper about = Robolectric.setupActivity(AboutDeveloper.class);
        // The first child under android.R.id.content is cast to TextView, so a layout whose root
        // is another kind of view would fail here with a ClassCastException.
        TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.about_developer_text), text.getText().toString());
    }
}
