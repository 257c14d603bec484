/*
 * Tests the browsing path from the main screen's banners and kitchen pages, through a category's
 * meal grid, to the meal pages. It also covers drag-to-cart and the buttons that switch or leave
 * screens. Each test reloads the catalog, navigates with App's helpers, and reads views and
 * adapter items directly. Images are judged by the top-left pixel of the shown bitmap, which
 * colour compares against the constants below and which reads as 0 for anything that is not a
 * bitmap.
 */
package uz.sapphire.assorty;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;

import uz.sapphire.assorty.activity.AboutDeveloper;
import uz.sapphire.assorty.activity.AboutReustarant;
import uz.sapphire.assorty.activity.GridActivity;
import uz.sapphire.assorty.activity.GridActivityGingerbread;
import uz.sapphire.assorty.activity.MainActivity;
import uz.sapphire.assorty.activity.PagerActivity;
import uz.sapphire.assorty.adapter.CategoryAdapter;
import uz.sapphire.assorty.adapter.GridAdapter;
import uz.sapphire.assorty.database.Shopcart;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    /**
     * The expected top-left pixels of the two banners; the test checks only that they alternate.
     */
    private static final int SPRING_BANNER = 0xFF4CAF50, DELIVERY_BANNER = 0xFF2196F3;
    /**
     * The expected top-left pixels of the Lagman and Shurpa meal images.
     */
    private static final int LAGMAN = 0xFFE57373, SHURPA = 0xFF64B5F6;

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void putTheCatalogInPlace() throws Exception {
        App.loadCatalog(context);
    }

    @Test
    public void mainScreenShowsBannersInTurnAndEachKitchensCategories() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ImageView banner = (ImageView) main.findViewById(R.id.banner_s);
        // Either banner may come first, so the test waits for one of them. Three seconds of looper
        // time must then bring the other.
        assertTrue(App.idleUntil(() -> colour(banner) == SPRING_BANNER || colour(banner) == DELIVERY_BANNER));
        int first = colour(banner);
        // Advancing the looper clock by 3 seconds fires the banner switch; idleUntil then waits
        // for the new image to load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(App.idleUntil(() -> colour(banner) == (first == SPRING_BANNER ? DELIVERY_BANNER : SPRING_BANNER)));

        ViewPager kitchens = (ViewPager) main.findViewById(R.id.main);
        assertEquals(2, kitchens.getAdapter().getCount());
        assertEquals("National", kitchens.getAdapter().getPageTitle(0));
        assertEquals("European", kitchens.getAdapter().getPageTitle(1));
        assertEquals(asList("Soups", "Plov"), names(App.categoryList(main, 0)));
        assertEquals(asList("Salads", "Grill"), names(App.categoryList(main, 1)));

        // In order mode the one page lists the empty cart instead of the kitchens, and back.
        CategoryAdapter pages = (CategoryAdapter) kitchens.getAdapter();
        // isOrder and isMenu are called on the adapter directly, bypassing the menu and basket
        // buttons.
        pages.isOrder();
        assertEquals(asList(), names(App.categoryList(main, 0)));
        pages.isMenu();
        // The rebuilt pages may stand in either order among the pager's children.
        assertEquals(new HashSet<>(asList(asList("Soups", "Plov"), asList("Salads", "Grill"))),
                new HashSet<>(asList(names(App.categoryList(main, 0)), names(App.categoryList(main, 1)))));

        // A closed screen's banner turns no more.
        screen.destroy();
        // The colour at destroy time is compared with the colour after 3 more seconds of looper
        // time.
        int last = colour(banner);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(last, colour(banner));
    }

    @Test
    public void menuAndBasketButtonsSwitchAndInfoButtonsOpenTheirScreens() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View pager = main.findViewById(R.id.main), menu = main.findViewById(R.id.btn_menu),
                basket = main.findViewById(R.id.btn_orders);
        // The menu button starts selected. Each button moves the selection to itself and hides or
        // shows the kitchen pager.
        assertTrue(menu.isSelected());
        basket.performClick();
        assertEquals(View.GONE, pager.getVisibility());
        assertTrue(basket.isSelected() && !menu.isSelected());
        menu.performClick();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertTrue(menu.isSelected() && !basket.isSelected());

        main.findViewById(R.id.reustarant_info).performClick();
        // nextScreen removes each intent it reads, so the second check sees only the developer
        // screen's intent.
        assertEquals(AboutReustarant.class.getName(), App.nextScreen(main).getComponent().getClassName());
        main.findViewById(R.id.developer_info).performClick();
        assertEquals(AboutDeveloper.class.getName(), App.nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void tappedCategoryOpensTheGridOfItsMeals() throws Exception {
        Intent opened = App.tapCategory(Robolectric.setupActivity(MainActivity.class), 0, 0);
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, opened).setup().get();
        GridView meals = (GridView) grid.findViewById(R.id.listView);
        // The first category of the first kitchen, Soups, holds Lagman then Shurpa.
        assertEquals(asList("LAGMAN", "SHURPA"), names(meals));
        assertEquals("Soups", App.text(grid, R.id.category));
        assertEquals("National", App.text(grid, R.id.nav_action_kitchen));
        // The cart counter reads 0 because the cart starts empty.
        assertEquals("0", App.text(grid, R.id.nav_count));
        View first = meals.getChildAt(0);
        assertEquals("18000", ((TextView) first.findViewById(R.id.price)).getText().toString());
        // The progress view is hidden once the image has loaded, so waiting for GONE means the
        // Lagman bitmap is in place.
        assertTrue(App.idleUntil(() -> first.findViewById(R.id.progress).getVisibility() == View.GONE));
        ImageView image = (ImageView) first.findViewById(R.id.image);
        assertEquals(LAGMAN, colour(image));
        // A recycled cell drops its last meal's image at once, then shows its own.
        ImageLoader.getInstance().clearMemoryCache();
        // Passes the Lagman cell as convertView for position 1, as the grid does when it recycles
        // a cell.
        meals.getAdapter().getView(1, first, meals);
        assertTrue(colour(image) != LAGMAN);
        assertTrue(App.idleUntil(() -> colour(image) == SHURPA));

        // GridActivityGingerbread is built from the same intent and must list the same meals.
        GridActivityGingerbread same = Robolectric.buildActivity(GridActivityGingerbread.class, opened).setup().get();
        assertEquals(asList("LAGMAN", "SHURPA"), names((GridView) same.findViewById(R.id.listView)));
    }

    @Test
    public void mealPagesChangeTheQuantityAndDoneAddsItToTheCart() {
        PagerActivity pages = App.openMeal(0, 0, 1);
        // openMeal waited 100 ms, so the pager is already on item 1, Shurpa.
        assertEquals(1, ((ViewPager) pages.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("SHURPA", App.text(pages, R.id.title));
        // ZoomTransformation: the page in the centre at full size, the one beside it shrunk and faded.
        ViewGroup pager = (ViewGroup) pages.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The neighbouring pages sit a full width away, so they get ZoomTransformation's
            // clamped minimum.
            boolean centred = page.getLeft() == pager.getScrollX();
            assertEquals(centred ? 1f : 0.85f, page.getScaleX(), 0.001f);
            assertEquals(centred ? 1f : 0.5f, page.getAlpha(), 0.001f);
        }
        assertEquals("SHURPA", App.text(pages, R.id.center_title));
        assertEquals("20000 sum", App.text(pages, R.id.price));
        pages.findViewById(R.id.btn_plus).performClick();
        assertEquals("2", App.text(pages, R.id.count));
        // The price is the unit price times the count: 20000 × 2 = 40000.
        assertEquals("40000 sum", App.text(pages, R.id.price));

        pages.findViewById(R.id.btn_done).performClick();
        // Each done adds the current count of 2, giving 4 for meal id 2, and each one vibrates for
        // 500 ms.
        pages.findViewById(R.id.btn_done).performClick();
        assertEquals(4, new Shopcart(context).getCount("2"));
        assertEquals("4", App.text(pages, R.id.nav_count));
        assertEquals(500, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void quantityStopsAtZeroWhereThePriceIsTheUnitPriceAndDoneAddsNothing() {
        PagerActivity pages = App.openMeal(0, 0, 0);
        // Two minuses from 1 reach 0 and stop there. At 0 the price shows the unit price of 18000
        // rather than 0.
        for (int i = 0; i < 2; i++) pages.findViewById(R.id.btn_minus).performClick();
        assertEquals("0", App.text(pages, R.id.count));
        assertEquals("18000 sum", App.text(pages, R.id.price));
        pages.findViewById(R.id.btn_done).performClick();
        // Meal id 1 is Lagman, and done at a count of zero must not put it in the cart.
        assertFalse(new Shopcart(context).exists("1"));
    }

    @Test
    public void draggingAMealOntoTheCartButtonAddsOne() {
        // The second kitchen's second category; the dragged meal at index 1 has id 9.
        GridActivity grid = App.openGrid(1, 1);
        GridView meals = (GridView) grid.findViewById(R.id.listView);
        // Calls the long-click listener directly to start the drag, which shows the mask.
        meals.getOnItemLongClickListener().onItemLongClick(meals, meals.getChildAt(1), 1, 1);
        View mask = grid.findViewById(R.id.mask), cart = grid.findViewById(R.id.package_btn);
        assertEquals(View.VISIBLE, mask.getVisibility());

        // A drop on the cart button adds one of the dragged meal, and drag end then hides the
        // mask.
        cart.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).build());
        assertEquals(1, new Shopcart(context).getCount("9"));
        assertEquals("1", App.text(grid, R.id.nav_count));
        assertEquals(500, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        cart.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
        assertEquals(View.GONE, mask.getVisibility());
    }

    @Test
    public void cartButtonOfTheGridAndTheMealPagesOpensTheBasket() {
        // The meal pages and the grid go through the same steps; each one's cart button must open
        // MainActivity on the basket.
        for (Activity screen : new Activity[] {App.openMeal(0, 0, 0), App.openGrid(0, 1)}) {
            screen.findViewById(R.id.package_btn).performClick();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, App.nextScreen(screen)).setup().get();
            assertTrue(main.findViewById(R.id.btn_orders).isSelected());
            assertEquals(View.GONE, main.findViewById(R.id.main).getVisibility());
        }
    }

    private static List<String> names(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Names are read from the adapter items rather than the views, so rows that were never
            // laid out count too. Every item must be a GridAdapter.Item.
            names.add(((GridAdapter.Item) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private static int colour(ImageView image) {
        Drawable shown = image.getDrawable();
        // Any other drawable, or none, reads as 0, which matches none of the expected colours
        // because they all have a full alpha byte.
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getPixel(0, 0) : 0;
    }
}
