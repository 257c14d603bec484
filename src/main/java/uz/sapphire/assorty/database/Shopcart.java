/*
 * Keeps the shopping cart in its own SQLite database, with one row per item keyed by id that holds
 * a quantity, title, image and unit price. exists and getCount look up one row by id, and insert
 * and update write rows. getItemCount and getCash scan every row to build totals.
 */
package uz.sapphire.assorty.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Shopcart extends SQLiteOpenHelper {
	
	public static final String DATABASE = "Shopcart";
	public static final String TABLE = "shop_cart";
	public static final String COUNT = "item_count";

	public Shopcart(Context context) {
		super(context, DATABASE, null, 1);
		// Opening here runs onCreate on first use, so the table exists before any query.
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ COUNT + " TEXT, title TEXT, image TEXT, price TEXT" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public boolean exists(String id) {
		Cursor cursor = getWritableDatabase().rawQuery("SELECT * FROM " + TABLE + " WHERE id=?", new String[] { String.valueOf(id) });
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}
	
	public void insert(ContentValues c) {
		getWritableDatabase().insert(TABLE, null, c);
	}
	
	/**
	 * The row to change is chosen by the id inside the values themselves, so v must contain an id.
	 * Returns the number of rows updated.
	 */
	public long update(ContentValues v) {
		return getWritableDatabase().update(TABLE, v, "id=?", new String[] { String.valueOf(v.getAsString("id")) });
	}
	
	/**
	 * Sums item_count over all rows: rows with counts 2 and 3 give 5, and an empty cart gives 0.
	 * item_count is stored as TEXT and getInt converts it.
	 */
	public int getItemCount() {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE, null);
		int items = cursor.getCount(), count = 0;
		if(items > 0) {
			for(int i = 0; i < items; i++) {
				cursor.moveToPosition(i);
				count += cursor.getInt(cursor.getColumnIndex(COUNT));
			}
		}
		cursor.close();
		return count;
	}
	
	/**
	 * Sums price times quantity per row, so a row with price 5000 and count 2 adds 10000. getInt
	 * reads prices as whole numbers.
	 */
	public int getCash() {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE, null);
		int items = cursor.getCount(), cash = 0;
		if(items > 0) {
			for(int i = 0; i < items; i++) {
				cursor.moveToPosition(i);
				cash += cursor.getInt(cursor.getColumnIndex(Databases.PRICE)) * cursor.getInt(cursor.getColumnIndex(COUNT));
			}
		}
		cursor.close();
		return cash;
	}
	
	/**
	 * Returns the quantity for the given id, or 0 when the item is not in the cart.
	 */
	public int getCount(String id) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE + " WHERE id=?", new String[] { String.valueOf(id) });
		int count = 0;
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			count = cursor.getInt(cursor.getColumnIndex(COUNT));
		}
		cursor.close();
		return count;
	}
	
	public void clear() {
		getWritableDatabase().delete(TABLE, null, null);
	}
}
