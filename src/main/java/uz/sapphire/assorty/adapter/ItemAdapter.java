/*
 * Pages through meals for a detail view, handing each page an Item to ItemPager. One constructor
 * loads a single meal by id and sets isONE; the other loads every live meal of a kitchen and
 * category. Both query once and keep the cursor. getItem(int, boolean) is the one place rows
 * become Items, and getPageTitle, getPrice and the fragment factory all go through it.
 */
package uz.sapphire.assorty.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Locale;

import uz.sapphire.assorty.database.Databases;
import uz.sapphire.assorty.fragment.ItemPager;

public class ItemAdapter extends FragmentPagerAdapter {
    private Cursor mCursor;
    /**
     * When true, the fragment factory asks for the first row, so every page shows that row
     * whatever its index.
     */
    private boolean isONE = false;
    private Databases mDatabase;

    private int KITCHEN_ID = 1;
    private int CATEGORY_ID = 1;

    public ItemAdapter(FragmentManager fm, Context context, int ID) {
        super(fm);
        mDatabase = new Databases(context);
        mCursor = getMeal(ID);
        isONE = true;
    }

    public ItemAdapter(FragmentManager fm, Context context, int kitchen_id, int category_id) {
        super(fm);
        mDatabase = new Databases(context);
        KITCHEN_ID = kitchen_id;
        CATEGORY_ID = category_id;
        mCursor = getAllMeals();
    }

    public Cursor getMeal(int ID) {
        return mDatabase.getWritableDatabase().rawQuery("SELECT * FROM tbl_meal WHERE id=" + ID, null);
    }

    public Cursor getAllMeals() {
        return mDatabase.getWritableDatabase().rawQuery("SELECT * FROM tbl_meal WHERE is_deleted = 0 AND kitchen_id = " + KITCHEN_ID + " AND category_id = " + CATEGORY_ID, null);
    }

    @Override
    public int getCount() {
        return mCursor.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles and prices read the row at the page index, not the first row, even in single-meal
        // mode.
        return getItem(position, false).name;
    }

    public String getPrice(int position) {
        return getItem(position, false).price;
    }

    /**
     * Unlike in GridAdapter, image holds a full URL and information holds the composition column;
     * the name is upper-cased in the device locale.
     */
    public GridAdapter.Item getItem(int i, boolean first) {
        GridAdapter.Item item;
        // If first is true and the cursor is empty, the code falls through to moveToPosition(i).
        // That also fails, so the result is null.
        if (first && mCursor.moveToFirst()) {
            item = new GridAdapter.Item();
            item.id = getCursorItem("id");
            item.name = getCursorItem("title").toUpperCase(Locale.getDefault());
            item.price = getCursorItem("price");
            item.image = imageUrl(item.id, "meal");
            item.information = getCursorItem("composition");
        } else if (mCursor.moveToPosition(i)) {
            item = new GridAdapter.Item();
            item.id = getCursorItem("id");
            item.name = getCursorItem("title").toUpperCase(Locale.getDefault());
            item.price = getCursorItem("price");
            item.image = imageUrl(item.id, "meal");
            item.information = getCursorItem("composition");
        } else item = null;
        return item;
    }

    public static String imageUrl(String id, String category) {
        // Same layout as GridAdapter.imageUrl but ending in -1c.png; for example, id 5 gives
        // meal/5/meal-5-1c.png.
        return "http://shop.example/uploads/admin/" + category + "/" + id + "/" + category + "-" + id + "-1c.png";
    }

    private String getCursorItem(String name) {
        return mCursor.getString(mCursor.getColumnIndex(name));
    }

    @Override
    public Fragment getItem(int i) {
        return ItemPager.getInstance(getItem(i, isONE));
    }
}
