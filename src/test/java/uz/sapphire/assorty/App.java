package uz.sapphire.assorty;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import uz.sapphire.assorty.activity.SplashScreen;
import uz.sapphire.assorty.database.Databases;

/** Test helpers: a launch through the splash, and the sample catalog put in place directly. */
public final class App {

    private App() {
    }

    /**
     * Idles the main looper until the condition holds, for work that other threads (the download,
     * the image loader, the order post) hand back to it; false if it never does.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Launches the app as its launcher does and returns the intent of the screen the splash opened. */
    public static Intent launch() throws InterruptedException {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        idleUntil(splash::isFinishing);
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
