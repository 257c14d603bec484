/*
 * Drives the toolbar and bottom bar of the Activity passed in, finding each view by id in that
 * Activity's layout. The two-argument constructor wires the basket button to open the basket and,
 * when asked, caches the bottom bar's quantity controls. setListeners, setPrice and getCountView
 * rely on that cache, and setOrderListener needs initOrderButtons first. Other methods look their
 * views up afresh on each call.
 */
package uz.sapphire.assorty.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import uz.sapphire.assorty.R;
import uz.sapphire.assorty.activity.MainActivity;
import uz.sapphire.assorty.database.Shopcart;

public class ActionBar {

    /**
     * Cast to Activity on every view lookup, so it must be an Activity and not an application
     * context.
     */
    private Context mContext;
    private TextView mCount, mPrice;
    private View mDone;
    private Shopcart mShopcart;
    private Button mMinus, mPlus, mOrder, mClear;
    public static final String EXTRA_OPEN_BASKET = "activity_open_baskcet";

    /**
     * Needs the Activity's content view already set, because the basket button is looked up here.
     */
    public ActionBar(Context context, boolean isBottomBarVisible) {
        mContext = context;
        setListener();
        if (isBottomBarVisible) {
            _bottomActionBar();
        }
    }

    public ActionBar(Context context) {
        mContext = context;
    }

    public void hidePackageButton() {
        getView(R.id.package_btn).setVisibility(View.GONE);
    }

    private void _bottomActionBar() {
        mMinus = (Button) getView(R.id.btn_minus);
        mPlus = (Button) getView(R.id.btn_plus);
        mDone = getView(R.id.btn_done);
        mPrice = (TextView) getView(R.id.price);
        mCount = (TextView) getView(R.id.count);
    }

    /**
     * Only valid after the constructor ran with the bottom bar enabled; otherwise the cached
     * buttons are null.
     */
    public void setListeners(View.OnClickListener minus, View.OnClickListener plus, View.OnClickListener done) {
        mMinus.setOnClickListener(minus);
        mPlus.setOnClickListener(plus);
        mDone.setOnClickListener(done);
    }

    public void hideBottomBar(int visibility) {
        getView(R.id.action_bottom_bar).setVisibility(visibility);
    }

    public void initOrderButtons () {
        mOrder = (Button) getView(R.id.order);
        mClear = (Button) getView(R.id.clear);
    }

    public void setOrderListener (View.OnClickListener order, View.OnClickListener clear) {
        mOrder.setOnClickListener(order);
        mClear.setOnClickListener(clear);
    }

    private View getView(int id) {
        return getActivity().findViewById(id);
    }

    private Activity getActivity() {
        return (Activity) mContext;
    }

    public TextView getCountView() {
        return mCount;
    }

    /**
     * Shows the unit price times the count, followed by the currency text. For example, count 3
     * and value "1500" give 4500, while a count of zero or less shows the unit price alone. A
     * value that is not an integer throws NumberFormatException.
     */
    public void setPrice(int count, String value) {
        int cash = Integer.parseInt(value);
        if (count > 0) {
            cash = Integer.parseInt(value) * count;
        }
        mPrice.setText(cash + mContext.getResources().getString(R.string.sum));
    }

    public void openBasket() {
        getActivity().startActivity(
                new Intent(getActivity(), MainActivity.class)
                        .putExtra(EXTRA_OPEN_BASKET, true));
        // Must follow startActivity so that this transition gets the slide animations.
        getActivity().overridePendingTransition(R.anim.activity_slide_from_left, R.anim.activity_slide_to_left);
    }

    public void setShopcart(Shopcart shopcart) {
        this.mShopcart = shopcart;
    }

    public void setListener() {
        getView(R.id.package_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBasket();
            }
        });
    }

    /**
     * Appends an empty string so the count is set as text rather than read as a string resource
     * id.
     */
    public void refreshCount(Shopcart shopcart) {
        ((TextView)getView(R.id.nav_count)).setText(shopcart.getItemCount() + "");
    }

    public void setTitle(String title) {
        ((TextView) getView(R.id.center_title)).setText(title);
        getView(R.id.nav_action_kitchen).setVisibility(View.GONE);
        getView(R.id.category).setVisibility(View.GONE);
    }

    /**
     * Only sets the texts; views hidden by the one-argument setTitle stay hidden.
     */
    public void setTitle(String category, String title) {
        ((TextView) getView(R.id.category)).setText(category);
        ((TextView) getView(R.id.nav_action_kitchen)).setText(title);
    }

    public void vibrate () {
        ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE))
                .vibrate(500);
    }

}
