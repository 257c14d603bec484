/*
 * Runs as a Robolectric test but asserts nothing. It launches the app through the splash, builds
 * whichever screen the splash opened, and prints that screen's visible text and image views as an
 * indented tree. When the screen is the tutorial, it taps the start button and prints the next
 * screen as well. Before each print, show gives image loading about a second of looper time.
 */
package uz.sapphire.assorty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uz.sapphire.assorty.activity.Tutorial;

/**
 * The start command (README), not a test: launches the app against the stand-in servers and
 * prints each screen it reaches, as a device would show it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent opened = App.launch();
        Activity screen = show(opened);
        if (screen instanceof Tutorial) {
            // The first launch: read the tutorial, then go on to the catalog as its button does.
            screen.findViewById(R.id.tutorial_start).performClick();
            show(App.nextScreen(screen));
        }
    }

    private static Activity show(Intent intent) throws InterruptedException {
        // The activity class comes from the intent's component name. An intent without a component
        // would throw NullPointerException in classOf.
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        // Twenty-five rounds of idle plus a 40 ms sleep come to about one second in total.
        for (int i = 0; i < 25; i++) {
            // Lets the image loader's threads hand their images over.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so GONE and
        // INVISIBLE children print nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            // Reports only whether a drawable is set, not which one.
            System.out.println(indent + "ImageView" + (((ImageView) view).getDrawable() == null ? " (empty)" : " (image shown)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // A pager's pages beside the one in view are left out.
                boolean offscreen = child.getRight() <= view.getScrollX() || child.getLeft() >= view.getScrollX() + view.getWidth();
                if (!offscreen) print(child, indent + "  ");
            }
        }
    }
}
