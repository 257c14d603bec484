/*
 * Wraps the local SQLite database named "Assorti" and reads catalog data from it: meals, active
 * mobile banners and kitchen titles. copyFromFiles overwrites the database path with a prepared
 * file from the app's files directory, while onCreate only builds a small table when no database
 * exists yet. Each static helper opens its own helper instance and runs one query. It then copies
 * the result out of the cursor and closes both cursor and database before returning, so callers
 * get plain arrays or strings. The column and table name constants are used by other classes as
 * column names and intent extra keys.
 */
package uz.sapphire.assorty.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Databases extends SQLiteOpenHelper {
	public static final String DATABASE = "Assorti";
	private String query = "CREATE TABLE "
			+ "Assorti"
			+ " ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "text1 TEXT, " + "text2 TEXT, " + "text3 TEXT"
			+ " );";

	public Databases(Context context) {
		super(context, DATABASE, null, 1);
		// Opening the database here makes onCreate run during construction when the database does
		// not exist yet.
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	public Cursor getAllEntities () {
		return getWritableDatabase().rawQuery("SELECT * FROM tbl_meal WHERE is_deleted = 0 AND kitchen_id = 1", null);
	}

	/**
	 * Copies a prepared database file from the app's files directory over the
	 * local "Assorti" database.
	 */
	public static boolean copyFromFiles(final Context context) {
		InputStream is = null;
		try {
			is = new FileInputStream(context.getFilesDir() + File.separator
					+ "Assorti");
			// Opening and closing a helper first makes SQLite create the database file and its
			// directory, so the FileOutputStream below has a place to write. This runs only after
			// the source file has opened successfully.
			new Databases(context).close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		try {
			OutputStream os = new FileOutputStream(
					context.getDatabasePath(DATABASE));
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			os.flush();
			os.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static final String NAME = "title";
	public static final String ID = "id";
	
	public static final String IMAGE = "image";
	public static final String ALL = "tbl_meal";
	public static final String CATEGORY_ID = "category_id";
	public static final String KITCHEN_ID = "kitchen_id";
	public static final String IS_DELETED = "is_deleted";
	public static final String PRICE = "price";
	public static final String ALL_MEAL = "tbl_meal";
	
	/**
	 * Returns the ids of banners that are active, not deleted and marked for mobile, in cursor
	 * order, or an empty array when none match.
	 */
	public static String[] getBanners(Context context) {
		Databases db = new Databases(context);
		Cursor cursor = db.getWritableDatabase().rawQuery("SELECT * FROM tbl_banner WHERE is_active = 1 AND is_deleted = 0 AND for_mobile = 1", null);
		int count = cursor.getCount();
		String arr[] = new String[count];
		for(int i = 0 ; i < count ; i++) {
			if(cursor.moveToPosition(i))
			arr[i] = cursor.getString(cursor.getColumnIndex("id"));
		}
		cursor.close();
		db.close();
		return arr;
	}
	
	/**
	 * Same filter as getBanners, but reads the image column instead of the id.
	 */
	public static String[] getBannersURLS(Context context) {
		Databases db = new Databases(context);
		Cursor cursor = db.getWritableDatabase().rawQuery("SELECT * FROM tbl_banner WHERE is_active = 1 AND is_deleted = 0 AND for_mobile = 1", null);
		int count = cursor.getCount();
		String arr[] = new String[count];
		for(int i = 0 ; i < count ; i++) {
			if(cursor.moveToPosition(i))
			arr[i] = cursor.getString(cursor.getColumnIndex("image"));
		}
		cursor.close();
		db.close();
		return arr;
	}
	
	/**
	 * Returns the title of the kitchen with the given id, or an empty string when no row matches.
	 */
	public static String getKitchen(Context context, int id) {
		Databases db = new Databases(context);
		Cursor cursor = db.getWritableDatabase().rawQuery("SELECT * FROM tbl_kitchen WHERE id = " + id, null);
		String title = "";
		if(cursor.moveToFirst()) {
			title = cursor.getString(cursor.getColumnIndex("title"));
		}
		cursor.close();
		db.close();
		return title;
	}
}
