/*
 * Lists the cart rows of shop_cart with their quantity and line price, followed by one total row
 * showing the cart sum and the bonus text for it. The cursor is queried in the constructor and
 * again in refresh, and count caches its size plus one. Any change to the cart must therefore go
 * through refresh or delete before the list shows it. Tapping a row opens PagerActivity for that
 * meal, and the delete button removes the row by id. closeDB closes both helpers the constructor
 * opened.
 */
package uz.sapphire.assorty.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import uz.sapphire.assorty.R;
import uz.sapphire.assorty.activity.PagerActivity;
import uz.sapphire.assorty.database.Databases;
import uz.sapphire.assorty.database.Shopcart;
import uz.sapphire.assorty.utils.Settings;

public class OrderAdapter extends BaseAdapter {
    private Shopcart mShopcart;
    private Databases mDatabases;
    private Cursor mCursor;
    private Context mContext;
    /**
     * Each getItemView call sets this to the row just built. Per-row listeners keep their own copy
     * of the item or its id because this field is overwritten.
     */
    private GridAdapter.Item mItem;

    public OrderAdapter(Context context) {
        mShopcart = new Shopcart(context);
        mDatabases = new Databases(context);
        mContext = context;
        mCursor = mShopcart.getReadableDatabase().rawQuery("SELECT * FROM shop_cart", null);
        count();
    }

    private int count = 0;

    // One extra row at the end shows the order total
    private void count() {
        // For example, three cart rows give a count of four; an empty cart gives zero, so not even
        // the total row is shown.
        if (mCursor.getCount() > 0) count = mCursor.getCount() + 1;
        else count = 0;
    }

    public void refresh() {
        // getCount returns the cached count, so the cursor is requeried and recounted before the
        // list is notified. The old cursor is closed first.
        mCursor.close();
        mCursor = mShopcart.getReadableDatabase().rawQuery("SELECT * FROM shop_cart", null);
        count();
        notifyDataSetChanged();
    }

    public void delete(String id) {
        mShopcart.getWritableDatabase().delete("shop_cart", "id=?", new String[]{id});
        refresh();
    }

    @Override
    public int getCount() {
        return count;
    }

    public void closeDB() {
        mShopcart.close();
        mDatabases.close();
    }

    @Override
    public Object getItem(int i) {
        GridAdapter.Item item;
        if (mCursor.moveToPosition(i)) {
            item =
                    new GridAdapter.Item();
            item.id = mCursor.getString(mCursor.getColumnIndex("id"));
            item.name = mCursor.getString(mCursor.getColumnIndex("title"));
            // Titles longer than 14 characters are cut to their first 14 and marked with an
            // ellipsis, so a 20-character title shows as 14 characters plus three dots.
            if (item.name.length() > 14)
                item.name = item.name.substring(0, 14) + "...";
            item.price = mCursor.getString(mCursor.getColumnIndex("price"));
            // Here the image field carries the item_count column; getItemView reads it as the
            // quantity.
            item.image = mCursor.getString(mCursor.getColumnIndex("item_count"));
        } else item = null;
        return item;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The last index is the total row; with three cart rows, positions 0 to 2 are items and
        // position 3 is the total.
        return i == count - 1 ? getTotalView() : getItemView(view, i);
    }

    /**
     * Returns a cart icon scaled to fit inside its bounds.
     */
    public View empty() {
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.cart_icon);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return imageView;
    }

    public View getTotalView() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.pay_check, null);
        int cash = getCash();
        TextView expense = (TextView) v.findViewById(R.id.expense);
        expense.setText(getStringFrom(R.string.expense) + " " + cash + getStringFrom(R.string.sum));
        TextView gift = (TextView) v.findViewById(R.id.gift);
        gift.setText(Settings.getBonusSystem(cash, mContext));
        return v;
    }

    private int getCash() {
        return mShopcart.getCash();
    }

    private String getStringFrom(int id) {
        return mContext.getResources().getString(id);
    }

    private String getGift(int cash) {
        // Matches a discount whose bounds lie strictly around the sum. For a sum of 100, a row
        // with sum_from 50 and sum_to 200 qualifies, but one with sum_from 100 does not. With no
        // match it returns an empty string.
        Cursor cursor = mDatabases.getReadableDatabase().rawQuery("SELECT * FROM tbl_discount WHERE sum_from < " + cash + " AND sum_to > " + cash + " AND is_active = 1 AND is_deleted = 0", null);
        return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("title")) : "";
    }

    public View getItemView(View view, final int position) {
        view = LayoutInflater.from(mContext).inflate(R.layout.order_adapter_item, null);
        view.setOnClickListener(pagerListener);
        Holder holder = new Holder();

        holder.delete = view.findViewById(R.id.delete);
        holder.name = (TextView) view.findViewById(R.id.title);
        holder.price = (TextView) view.findViewById(R.id.item_price);
        holder.count = (TextView) view.findViewById(R.id.item_count);

        view.setTag(holder);
        mItem = (GridAdapter.Item) getItem(position);
        holder.item = mItem;
        if (mItem != null) {
            holder.name.setText(mItem.name);
            // The shown price is quantity times unit price; for example, item_count 3 and price
            // 1500 give 4500 followed by the currency string. Both columns must hold integers or
            // parseInt throws.
            holder.price.setText(Integer.parseInt(mItem.image) * Integer.parseInt(mItem.price) + mContext.getResources().getString(R.string.sum));
            holder.count.setText("x" + mItem.image);
            // The id is captured so the delete button removes this row even after mItem moves on.
            final String itemId = mItem.id;
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delete(itemId);
                }
            });
        }
        return view;
    }

    private class Holder {
        public View delete;
        public TextView name;
        public TextView price;
        public TextView count;
        public GridAdapter.Item item;
    }

    private View.OnClickListener pagerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, PagerActivity.class);
            intent.putExtra("is_item", true);
            // The extras come from the item of the row that was tapped.
            GridAdapter.Item item = ((Holder) view.getTag()).item;
            intent.putExtra("title", item.name);
            intent.putExtra("id", item.id);
            intent.putExtra("Assorti", 0);
            mContext.startActivity(intent);
        }
    };
}
