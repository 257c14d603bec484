/*
 * Tests of the launch path that use App's helpers to launch the app, make a host unreachable and
 * idle until a condition holds. A first launch must lead to Tutorial and store the downloaded
 * kitchens and banners, and a later launch must lead to MainActivity. The failure cases cut the
 * network or the catalog host, then press buttons on the latest AlertDialog. Whether a stored
 * catalog exists decides if the offline button is offered.
 */
package uz.sapphire.assorty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uz.sapphire.assorty.activity.MainActivity;
import uz.sapphire.assorty.activity.SplashScreen;
import uz.sapphire.assorty.activity.Tutorial;
import uz.sapphire.assorty.database.Databases;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The Robolectric application context, used for the database reads and for the connectivity
     * shadow below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchDownloadsTheCatalogAndOpensTheTutorial() throws Exception {
        // The returned intent names the screen the first launch opens, and the kitchen names and
        // the two banners are read back through Databases from the downloaded catalog.
        Intent opened = App.launch();
        assertEquals(Tutorial.class.getName(), opened.getComponent().getClassName());
        assertEquals("National", Databases.getKitchen(context, 1));
        assertEquals("European", Databases.getKitchen(context, 2));
        assertEquals(2, Databases.getBanners(context).length);
    }

    @Test
    public void laterLaunchOpensTheMainScreen() throws Exception {
        // The first call only takes the app past its first launch, and only the second call's
        // intent is checked.
        App.launch();
        assertEquals(MainActivity.class.getName(), App.launch().getComponent().getClassName());
    }

    @Test
    public void unreachableCatalogServerShowsTheAlertWhoseReloadDownloadsIt() throws Exception {
        // assorti.example is the catalog host. The block builds the splash screen while that host
        // is unreachable and polls until an alert is shown before it returns the screen.
        SplashScreen splash = App.unreachable("assorti.example", () -> {
            SplashScreen screen = Robolectric.setupActivity(SplashScreen.class);
            assertTrue(App.idleUntil(() -> latestAlert() != null));
            return screen;
        });
        // The reload button is pressed after the block has returned, so this retry is expected to
        // reach the catalog, finish the splash screen and open Tutorial.
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(App.idleUntil(splash::isFinishing));
        assertEquals(Tutorial.class.getName(), App.nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void offlineWithAStoredCatalogItsOfflineButtonOpensTheMainScreen() {
        // Opening and closing Databases once leaves a stored catalog database, which is the case
        // in which the offline button is offered.
        new Databases(context).close();
        SplashScreen splash = launchOffline();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the started intent and the
        // finishing flag can be seen afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineWithoutACatalogHasNoOfflineButtonAndReloadStillOfflineCloses() {
        SplashScreen splash = launchOffline();
        AlertDialog alert = latestAlert();
        // Without a stored catalog the offline button is hidden as GONE rather than left out, so
        // getButton still returns a view to check.
        assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // Reloading while still offline finishes the splash screen and shows the no-internet
        // toast, whose view is read as a TextView.
        assertEquals(context.getString(R.string.alert_error_t_nointernet),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    private SplashScreen launchOffline() {
        // Setting the active network to null makes the connectivity shadow report no connection
        // before the splash screen is created.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        return Robolectric.setupActivity(SplashScreen.class);
    }

    /**
     * Returns the most recently shown dialog, which is null until one appears; the unreachable
     * test polls for that change.
     */
    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }
}
