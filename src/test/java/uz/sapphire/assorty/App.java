package uz.sapphire.assorty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.Robolectric;

import uz.sapphire.assorty.activity.SplashScreen;
import uz.sapphire.assorty.database.Databases;

/** Test helpers: a launch through the splash, and the sample catalog put in place directly. */
public final class App {

    private App() {
    }

    /** Idles the main looper until the activity finishes (the work it waits for runs on other threads). */
    public static void idleUntilFinishing(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Launches the app as its launcher does and returns the intent of the screen the splash opened. */
    public static Intent launch() throws InterruptedException {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        idleUntilFinishing(splash);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Builds stubs/catalog.sql into the app's "Assorti" database. */
    public static void loadCatalog(Context context) throws Exception {
        String sql = new String(Files.readAllBytes(Paths.get("stubs/catalog.sql")), StandardCharsets.UTF_8);
        Databases databases = new Databases(context);
        SQLiteDatabase db = databases.getWritableDatabase();
        for (String statement : sql.replaceAll("--[^\n]*", "").split(";")) {
            if (!statement.trim().isEmpty()) db.execSQL(statement);
        }
        databases.close();
    }
}
