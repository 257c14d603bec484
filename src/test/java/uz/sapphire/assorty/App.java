/*
 * Helpers for the Robolectric tests that drive the real activities in the order a user would.
 * Robolectric does not start activities by itself, so each helper reads the Intent the current
 * screen started and builds the next activity from it. loadCatalog must run before any screen that
 * reads the catalog database. openMeal builds on openGrid, which builds on tapCategory and
 * categoryList. idleUntil hands background work back to the main looper, and unreachable rewrites
 * the JVM hosts file around a single step.
 */
package uz.sapphire.assorty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import uz.sapphire.assorty.activity.GridActivity;
import uz.sapphire.assorty.activity.MainActivity;
import uz.sapphire.assorty.activity.PagerActivity;
import uz.sapphire.assorty.activity.SplashScreen;
import uz.sapphire.assorty.database.Databases;

/** Test helpers: a launch through the splash, the sample catalog put in place, and the ways between screens. */
public final class App {

    private App() {
    }

    /**
     * Idles the main looper until the condition holds, for work that other threads (the download,
     * the image loader, the order post) hand back to it; false if it never does.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 30 seconds. Each pass runs every queued main-looper task, checks the
        // condition, then sleeps 20 ms so other threads can post more work.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the step while the host's name leads to a loopback address where nothing listens. */
    public static <T> T unreachable(String host, Callable<T> step) throws Exception {
        // Reads the file named by jdk.net.hosts.file, which the JDK consults instead of DNS when
        // that property is set.
        Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file"));
        byte[] known = Files.readAllBytes(hosts);
        // Removes each " host" occurrence, which can leave an earlier address on its line with no
        // name. It then appends a line mapping the host to 127.0.0.2.
        String moved = new String(known, StandardCharsets.UTF_8).replace(" " + host, "") + "127.0.0.2 " + host + "\n";
        Files.write(hosts, moved.getBytes(StandardCharsets.UTF_8));
        try {
            return step.call();
        } finally {
            // The original bytes are written back even if the step throws, so later tests resolve
            // the host as before.
            Files.write(hosts, known);
        }
    }

    /** Launches the app as its launcher does and returns the intent of the screen the splash opened. */
    public static Intent launch() throws InterruptedException {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // The result of idleUntil is ignored, so a splash that never finishes still returns
        // whatever it has started, which may be null.
        idleUntil(splash::isFinishing);
        return nextScreen(splash);
    }

    /** Builds stubs/catalog.sql into the app's "Assorti" database. */
    public static void loadCatalog(Context context) throws Exception {
        String sql = new String(Files.readAllBytes(Paths.get("stubs/catalog.sql")), StandardCharsets.UTF_8);
        Databases databases = new Databases(context);
        SQLiteDatabase db = databases.getWritableDatabase();
        // Strips "--" comments up to the line end, then splits the text on every semicolon; blank
        // pieces are skipped. Because the split is plain text, any ';' ends a statement.
        for (String statement : sql.replaceAll("--[^\n]*", "").split(";")) {
            if (!statement.trim().isEmpty()) db.execSQL(statement);
        }
        databases.close();
    }

    /** Opens the grid of a category as the main screen's kitchen page does when it is tapped. */
    public static GridActivity openGrid(int kitchen, int category) {
        // This MainActivity is only a source of the intent its category tap starts; the grid is
        // built and set up from that intent.
        return Robolectric.buildActivity(GridActivity.class,
                tapCategory(Robolectric.setupActivity(MainActivity.class), kitchen, category)).setup().get();
    }

    /** Opens the pages of a category's meals on one meal, as the grid does when it is tapped. */
    public static PagerActivity openMeal(int kitchen, int category, int meal) {
        GridActivity grid = openGrid(kitchen, category);
        GridView meals = (GridView) grid.findViewById(R.id.listView);
        // The meal index serves as both position and id. getChildAt needs that cell to be laid
        // out, otherwise it returns null.
        meals.performItemClick(meals.getChildAt(meal), meal, meal);
        PagerActivity pages = Robolectric.buildActivity(PagerActivity.class, nextScreen(grid)).setup().get();
        // The pages turn to the tapped meal after 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return pages;
    }

    public static Intent tapCategory(MainActivity main, int kitchen, int position) {
        ListView categories = categoryList(main, kitchen);
        // The position also serves as the row id. The started intent is read at once, so a tap
        // that starts nothing returns null.
        categories.performItemClick(categories.getChildAt(position), position, position);
        return nextScreen(main);
    }

    /** The category list of a kitchen's page: the pager adds its pages in order, after the title strip. */
    public static ListView categoryList(MainActivity main, int kitchen) {
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.main);
        List<ListView> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof ListView) pages.add((ListView) pager.getChildAt(i));
        }
        // Throws IndexOutOfBoundsException when the pager holds fewer list pages than kitchen + 1.
        return pages.get(kitchen);
    }

    public static Intent nextScreen(Activity activity) {
        // Removes the intent it returns, so a second call gives the next started intent or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view has that id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
