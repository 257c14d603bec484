/*
 * End-to-end tests of the cart. They cover the basket list on the main screen, its delete and
 * clear buttons, the order form with its field checks and posting, and the delivery threshold.
 * Each test reloads the catalog and fills the cart by tapping through meal pages rather than
 * writing to Shopcart directly. Posted orders are read back from a file with one body per line.
 * Tests count the lines before and after, so orders from earlier runs do not matter.
 */
package uz.sapphire.assorty;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uz.sapphire.assorty.activity.MainActivity;
import uz.sapphire.assorty.activity.OrderActivity;
import uz.sapphire.assorty.activity.PagerActivity;
import uz.sapphire.assorty.database.Shopcart;
import uz.sapphire.assorty.utils.ActionBar;
import uz.sapphire.assorty.utils.Settings;

@RunWith(RobolectricTestRunner.class)
public class BasketOrderTest {

    /**
     * Read as one posted order body per line. Tests compare only the line counts before and after
     * a step, so the file may already hold orders.
     */
    private static final Path ORDERS = Paths.get("stubs/run/orders.txt");

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void putTheCatalogInPlace() throws Exception {
        // Runs before every test so each one starts from the same catalog rows.
        App.loadCatalog(context);
    }

    @Test
    public void basketListsTheCartAndItsTotalAndDeleteAndClearEmptyIt() {
        fillCart();
        MainActivity main = openBasket();
        ListView basket = (ListView) main.findViewById(R.id.package_list);
        // Lagman costs 2 × 18000 = 36000 and the plov 75000, for a total of 111000. That reaches
        // the 70000 threshold, so the delivery text shows.
        assertEquals(asList("LAGMAN x2 36000 sum", "UZBEK WEDDING ... x1 75000 sum", "Total: 111000 sum Free delivery"),
                rows(basket));

        // Deletes the first row, and idling lets the list redraw before the rows are read again.
        // The total falls to 75000, still at least 70000, so the delivery text stays.
        basket.getChildAt(0).findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("UZBEK WEDDING ... x1 75000 sum", "Total: 75000 sum Free delivery"), rows(basket));

        main.findViewById(R.id.clear).performClick();
        // Clear empties the stored cart, not just the list, and swaps the list for the empty-cart
        // view.
        assertEquals(0, new Shopcart(context).getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_cart).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.package_layout_list).getVisibility());
    }

    @Test
    public void basketShowsMealsAddedWhileTheCatalogScreenWasAway() {
        // The catalog screen is paused and stopped while a meal is added from another screen, then
        // brought back. The basket has to reread the cart on return rather than keep what it
        // loaded at creation.
        ActivityController<MainActivity> catalog = Robolectric.buildActivity(MainActivity.class).setup();
        catalog.pause().stop();
        App.openMeal(0, 0, 0).findViewById(R.id.btn_done).performClick();
        MainActivity main = catalog.restart().start().resume().get();
        main.findViewById(R.id.btn_orders).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.empty_cart).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.package_layout_list).getVisibility());
        // 18000 is below 70000, so the delivery text is empty and the total row ends with the
        // joining space.
        assertEquals(asList("LAGMAN x1 18000 sum", "Total: 18000 sum "), rows((ListView) main.findViewById(R.id.package_list)));
    }

    @Test
    public void tappedBasketRowOpensItsOwnMeal() {
        fillCart();
        MainActivity main = openBasket();
        ((ListView) main.findViewById(R.id.package_list)).getChildAt(0).performClick();
        // The basket row's tap starts PagerActivity on that row's meal. Row 0 is Lagman, so the
        // test checks the title.
        PagerActivity meal = Robolectric.buildActivity(PagerActivity.class, App.nextScreen(main)).setup().get();
        assertEquals("LAGMAN", App.text(meal, R.id.title));
    }

    @Test
    public void cartIsEmptiedWhenTheCatalogScreenClosesAndKeptWhenTheBasketScreenDoes() {
        fillCart();
        // Destroying a main screen opened on the basket keeps the 3 items (2 Lagman + 1 plov).
        // Destroying one opened plainly on the catalog empties the cart.
        Robolectric.buildActivity(MainActivity.class, basketIntent()).setup().destroy();
        assertEquals(3, new Shopcart(context).getItemCount());
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertEquals(0, new Shopcart(context).getItemCount());
    }

    @Test
    public void orderButtonWithAnEmptyCartOnlySaysSo() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.order).performClick();
        assertEquals(context.getString(R.string.empty_basket), ShadowToast.getTextOfLatestToast());
        // Null because no activity was started; the empty cart produced only the toast.
        assertNull(App.nextScreen(main));
    }

    @Test
    public void orderFormChecksItsFieldsThenSendsTheCartAndCloses() throws Exception {
        fillCart();
        OrderActivity order = openOrder();
        // Three items is the sum of the quantities, 2 + 1, and the total is 36000 + 75000 =
        // 111000.
        assertEquals("3 items for 111000 sum", App.text(order, R.id.order_text));
        // After one minus the count reads 0. Two pluses then bring it to 2, the value later posted
        // as userCount.
        order.findViewById(R.id.btn_minus).performClick();
        assertEquals("0", App.text(order, R.id.count));
        order.findViewById(R.id.btn_plus).performClick();
        order.findViewById(R.id.btn_plus).performClick();
        assertEquals("2", App.text(order, R.id.count));

        // Submitting with all three fields empty marks each one with an error and sends nothing.
        order.findViewById(R.id.order).performClick();
        for (int field : new int[] {R.id.name, R.id.phone, R.id.location}) {
            assertTrue(((EditText) order.findViewById(field)).getError() != null);
        }

        int sent = orders().size();
        // The quotes and backslash in the name check that they come through the posted JSON
        // unchanged.
        fill(order, "Ann \"Q\" \\ B", "+998 90 123 45 67", "Navoi street 5");
        order.findViewById(R.id.order).performClick();
        // A second quick tap sends nothing more.
        order.findViewById(R.id.order).performClick();
        // The post runs off the main thread and closes the form when done. The progress dialog and
        // the sent toast are checked afterwards.
        assertTrue(App.idleUntil(order::isFinishing));
        assertEquals(context.getString(R.string.sending),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(context.getString(R.string.sent), ShadowToast.getTextOfLatestToast());
        List<String> orders = orders();
        assertEquals(sent + 1, orders.size());
        String body = orders.get(sent);
        // The body is form-style: "data=" followed by a JSON array holding one order object.
        assertTrue(body.startsWith("data=["));
        JSONObject posted = new JSONArray(body.substring("data=".length())).getJSONObject(0);
        assertEquals("Ann \"Q\" \\ B", posted.getString("userName"));
        assertEquals("+998 90 123 45 67", posted.getString("userPhone"));
        assertEquals("Navoi street 5", posted.getString("userAddress"));
        assertEquals("2", posted.getString("userCount"));
        // Lists id-count pairs joined by commas: id 1 with count 2 (Lagman) and id 4 with count 1
        // (the plov).
        assertEquals("1-2,4-1", posted.getString("orderProducts"));
    }

    @Test
    public void oneEmptyFieldAloneStillStopsTheOrder() throws Exception {
        fillCart();
        OrderActivity order = openOrder();
        // Only the address is empty, so only the location field gets the empty_address error and
        // the name field has none.
        fill(order, "Ann", "+998 90 123 45 67", "");
        int sent = orders().size();
        order.findViewById(R.id.order).performClick();
        assertEquals(context.getString(R.string.empty_address), ((EditText) order.findViewById(R.id.location)).getError());
        assertNull(((EditText) order.findViewById(R.id.name)).getError());
        // Half a second plus idling gives a post, had one started, time to finish. Only then does
        // the test check that the form is still open and nothing was sent.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(order.isFinishing());
        assertEquals(sent, orders().size());
    }

    @Test
    public void orderThatCannotReachTheServerOrIsRefusedSaysNotSentAndCloses() throws Exception {
        fillCart();
        // Both forms are opened while the cart still holds items. The refused form is used only
        // after the cart has been cleared.
        OrderActivity order = openOrder(), refused = openOrder();
        fill(order, "Ann", "+998 90 123 45 67", "Navoi street 5");
        // The order host is pointed at a loopback address with nothing listening, so the post
        // fails to connect. The step returns whether the form closed.
        assertTrue(App.unreachable("orders.example", () -> {
            order.findViewById(R.id.order).performClick();
            return App.idleUntil(order::isFinishing);
        }));
        assertEquals(context.getString(R.string.error_not_sent), ShadowToast.getTextOfLatestToast());

        // The order server answers 400 to an order with no products.
        ShadowToast.reset();
        // Clearing the cart makes the second form post an order with no products.
        new Shopcart(context).clear();
        fill(refused, "Ann", "+998 90 123 45 67", "Navoi street 5");
        refused.findViewById(R.id.order).performClick();
        assertTrue(App.idleUntil(refused::isFinishing));
        assertEquals(context.getString(R.string.error_not_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deliveryTextStartsAtSeventyThousand() {
        // The threshold is inclusive: 69999 gives empty text and 70000 gives the delivery string.
        assertEquals("", Settings.getBonusSystem(69999, context));
        assertEquals(context.getString(R.string.delivery), Settings.getBonusSystem(70000, context));
    }

    /** Puts 2 Lagman (18000 each) and 1 Uzbek wedding plov (75000) in the cart through the meal pages. */
    private static void fillCart() {
        // Opens the first meal of the first category of the first kitchen. One plus raises its
        // count from 1 to 2.
        PagerActivity lagman = App.openMeal(0, 0, 0);
        lagman.findViewById(R.id.btn_plus).performClick();
        lagman.findViewById(R.id.btn_done).performClick();
        // The first meal of the first kitchen's second category, added at its starting count of
        // one.
        App.openMeal(0, 1, 0).findViewById(R.id.btn_done).performClick();
    }

    private Intent basketIntent() {
        // The extra makes MainActivity open on the basket instead of the kitchen pages.
        return new Intent(context, MainActivity.class).putExtra(ActionBar.EXTRA_OPEN_BASKET, true);
    }

    private MainActivity openBasket() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, basketIntent()).setup().get();
        // Idling lets the basket list lay out its rows, so getChildAt can find them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private OrderActivity openOrder() {
        MainActivity main = openBasket();
        main.findViewById(R.id.order).performClick();
        // With a non-empty cart the order button starts OrderActivity, which is built from that
        // intent.
        return Robolectric.buildActivity(OrderActivity.class, App.nextScreen(main)).setup().get();
    }

    private static void fill(OrderActivity order, String name, String phone, String address) {
        ((EditText) order.findViewById(R.id.name)).setText(name);
        ((EditText) order.findViewById(R.id.phone)).setText(phone);
        ((EditText) order.findViewById(R.id.location)).setText(address);
    }

    /** Each row as it reads: title, count and line price, or the total and the delivery text. */
    private static List<String> rows(ListView basket) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < basket.getChildCount(); i++) {
            View row = basket.getChildAt(i);
            // Only the total row has an expense view, which is how the two kinds of row are told
            // apart.
            rows.add(row.findViewById(R.id.expense) != null
                    ? text(row, R.id.expense) + " " + text(row, R.id.gift)
                    : text(row, R.id.title) + " " + text(row, R.id.item_count) + " " + text(row, R.id.item_price));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> orders() throws Exception {
        // A missing file means no orders have been posted yet, giving an empty list instead of an
        // exception.
        return Files.exists(ORDERS) ? Files.readAllLines(ORDERS, StandardCharsets.UTF_8) : new ArrayList<>();
    }
}
