/*
 * Supplies a ViewPager with one PagerFragment per row of tbl_kitchen, or with a single order page
 * while the order mode is on. The constructor opens the kitchen cursor once and keeps it.
 * getCount, getPageTitle and getItem all read that cursor, so closeDB belongs after the pager
 * stops asking for pages. isOrder and isMenu flip the mode and notify the pager, and
 * getItemPosition makes it drop and rebuild every page.
 */
package uz.sapphire.assorty.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import uz.sapphire.assorty.R;
import uz.sapphire.assorty.database.Databases;
import uz.sapphire.assorty.fragment.PagerFragment;

public class CategoryAdapter extends FragmentStatePagerAdapter {

    private Cursor mCursor;
    private Databases mDatabase;
    private static final String TBL_KITCHEN = "tbl_kitchen";
    private Context mContext;
    /**
     * Chooses between the kitchen pages and the one order page; getCount, getPageTitle and getItem
     * all read it.
     */
    private boolean isOrder = false;

    public CategoryAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
        mDatabase = new Databases(mContext);
        mCursor = getKitchens();
    }

    private String getCursorItem(String name) {
        return mCursor.getString(mCursor.getColumnIndex(name));
    }

    public void isOrder() {
        isOrder = true;
        notifyDataSetChanged();
    }

    public void isMenu() {
        isOrder = false;
        notifyDataSetChanged();
    }

    public void closeDB() {
        mDatabase.close();
    }

    /**
     * Every page is built anew after a mode switch, so the order page replaces the kitchens and
     * back.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // In menu mode the cursor is moved to the page index and its title column is returned; an
        // index past the last row gives null.
        return isOrder ? mContext.getResources().getString(R.string.main_btn_orders) : mCursor.moveToPosition(position) ? getCursorItem("title") : null;
    }

    private Cursor getKitchens() {
        return mDatabase.getReadableDatabase().rawQuery("SELECT * FROM " + TBL_KITCHEN, null);
    }

    @Override
    public int getCount() {
        return isOrder ? 1 : mCursor.getCount();
    }

    @Override
    public Fragment getItem(int i) {
        Bundle bundle = new Bundle();
        // The single order page gets ORDER_CATEGORY instead of a page index.
        if (isOrder) bundle.putInt(PagerFragment.ARG_POSITION, PagerFragment.ORDER_CATEGORY);
        else {
            bundle.putInt(PagerFragment.ARG_POSITION, i);
        }
        PagerFragment fragment = new PagerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
