/*
 * Drives MainActivity into each mode the way a cashier would. It clicks the title bar's menu
 * button, checks which screen was started and with which request code, builds that screen from the
 * captured intent and taps a row or its confirm button. The finished screen's result is then fed
 * back with receiveResult. Mode, checkZero and the cart live in the static AppState.session, so
 * tearDown puts them back together with the config, checkout, sync and guard statics. setUp writes
 * one enabled category and two products in it, which the tests then scan by uid.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;

import app.dao.CheckDao;
import app.dao.DatabaseProvider;
import app.dao.ProductDao;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import checkout.CheckoutState;
import cn.valririo.www.android_phone_pos.activity.checkZero.CheckZeroLogActivity;
import cn.valririo.www.android_phone_pos.activity.product.ChooseProductCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductAdjustPriceActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.base.PlainListActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import sync.StockSyncUtil;

/**
 * The modes of the main screen, each entered from the main menu's answer: enter, one line,
 * confirm, and the errors the modes check.
 */
@RunWith(RobolectricTestRunner.class)
public class ModesFromMenuTest {
    /**
     * Set only by start. tearDown calls pause on it unconditionally, so every test calls start
     * first.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The launch record last read by opened. answer reuses its intent when handing a result back,
     * so opened must run before pick, confirm or answer for the same screen.
     */
    private ShadowActivity.IntentForResult opened;

    @Before
    public void setUp() {
        ContentValues drinks = new ContentValues();
        drinks.put("uid", 10L);
        drinks.put("parentUid", 0L);
        drinks.put("name", "Drinks");
        drinks.put("enable", 1);
        // Written as a raw row so that category uid 10, which product() gives every product, has a
        // matching enabled category.
        DatabaseProvider.getDatabase().insert("category", null, drinks);
        // Cola is uid 1 and Juice is uid 2; the tests refer to them only by these uids.
        ProductDao.getInstance().insertProducts(new SdkProduct[]{product(1, "Cola", "6901", "3.50"),
                product(2, "Juice", "6902", "5.00")}, 0, true);
    }

    @After
    public void tearDown() {
        // These are all statics, so without this reset a mode, flag or guard set by one test would
        // still be in place for the next.
        controller.pause().stop().destroy();
        AppState.session.mode = 1;
        AppState.session.checkZero = false;
        AppState.session.products.clear();
        AppState.session.reset();
        AppConfig.businessType = 0;
        CheckoutState.checkingOut = false;
        StockSyncUtil.checkZeroStartTime = 0;
        ActionGuard.reset();
    }

    private void start() {
        // Cleared here as well as in tearDown, so the activity is built with no checkout marked as
        // running.
        CheckoutState.checkingOut = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Runs the work posted during setup, so the screen is complete before the test clicks
        // anything.
        idle();
    }

    private static SdkProduct product(long uid, String name, String barcode, String price) {
        SdkCategory category = new SdkCategory();
        category.setUid(10L);
        // Only the name, barcode and price differ between products. The category object carries
        // just uid 10, the row that setUp inserts.
        return new SdkProduct(uid, category, null, null, name, barcode, BigDecimal.ONE, new BigDecimal(price),
                new BigDecimal(100), null, null, name.toLowerCase(), BigDecimal.ZERO, new BigDecimal(price), null, 0,
                null, null, null, null, 1, 1, 0, null, 1, "2026-01-01 10:00:00", "2026-01-01 10:00:00");
    }

    private static void idle() {
        // Advances the paused main looper by one second, running delayed tasks as well as queued
        // ones. This lets Handler posts from clicks and results take effect before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The title bar's menu button opens the menu; the entry picked there goes back to the main screen. */
    private void fromMenu(int entry) {
        main.findViewById(R.id.left_iv).performClick();
        // The menu is expected under request code 7. Its row is found by the label's string
        // resource, not by position.
        pick(opened(MainMenuActivity.class, 7), main.getString(entry));
    }

    /** The screen the main screen opened last, on its request code. */
    private <T extends Activity> T opened(Class<T> screen, int requestCode) {
        // Each call takes the next started-for-result record off the shadow's queue, so one launch
        // can be checked only once.
        opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), opened.intent.getComponent().getClassName());
        assertEquals(requestCode, opened.requestCode);
        // The screen is built from the captured intent, so it gets the same extras the main screen
        // sent.
        return Robolectric.buildActivity(screen, opened.intent).setup().get();
    }

    /** Taps the row and hands the screen's answer back to the main screen. */
    private void pick(PlainListActivity screen, String row) {
        ListView rows = screen.listLs;
        // Compares each adapter item with the label using equals, so the items must be the row
        // strings. A label that is not found ends in fail rather than doing nothing.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (row.equals(rows.getAdapter().getItem(i))) {
                rows.performItemClick(null, i, 0);
                answer(screen);
                return;
            }
        }
        fail(row + " is not listed");
    }

    private void answer(Activity screen) {
        // Robolectric does not deliver onActivityResult by itself. The screen must have finished,
        // and its result code and intent are read from its shadow and passed on by hand.
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private void confirm(PlainListActivity screen) {
        screen.confirmBtn.performClick();
        answer(screen);
    }

    private void click(int id) {
        // ActionGuard is reset before each click, so state it kept from an earlier click in the
        // same test cannot affect this one.
        ActionGuard.reset();
        main.findViewById(id).performClick();
        idle();
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.title_tv)).getText().toString();
    }

    @Test
    public void refundTakesLinesAsASaleAndHandsThemToTheCheckout() {
        start();
        fromMenu(R.string.menu_product_back);
        // After the refund entry, the session mode reads 2 and the title shows the menu label.
        assertEquals(2, AppState.session.mode);
        assertEquals(main.getString(R.string.menu_product_back), title());

        // A scan of uid 1 in this mode adds one line to sellingData. The checkout button then
        // opens the checkout screen under request code 15.
        main.onProductScanned(1, null, null);
        assertEquals(1, AppState.session.sellingData.products.size());
        click(R.id.checkout_tv);
        ShadowActivity.IntentForResult checkout = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity",
                checkout.intent.getComponent().getClassName());
        assertEquals(15, checkout.requestCode);
    }

    @Test
    public void stockCheckConfirmWithNothingCountedSaysSo() {
        start();
        fromMenu(R.string.menu_product_check);
        // The stock check first opens a category choice under request code 10086. Picking the
        // all-categories row moves the session into mode 3.
        pick(opened(ChooseProductCategoryActivity.class, 10086), main.getString(R.string.all_categories));
        assertEquals(3, AppState.session.mode);

        // The title bar's confirm button confirms the check (not the customer page).
        click(R.id.right_tv);
        assertEquals(main.getString(R.string.check_car_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zeroCheckCountsAScannedProductAndItsConfirmSetsTheStocks() {
        start();
        fromMenu(R.string.menu_product_check_zero);
        assertTrue(AppState.session.checkZero);
        assertEquals(main.getString(R.string.menu_product_check_zero), title());

        // In zero-check mode a scan opens the count pop-up under request code 22 with tag_from set
        // to CheckZero.
        main.onProductScanned(1, null, null);
        PopProductCheckActivity pop = opened(PopProductCheckActivity.class, 22);
        assertEquals("CheckZero", opened.intent.getStringExtra("tag_from"));
        // Typing 4 through onKeyDown and pressing key_ok gives a counted quantity of 4. compareTo
        // is used so that 4 and 4.00 count as equal.
        pop.onKeyDown(KeyEvent.KEYCODE_4, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4));
        pop.findViewById(R.id.key_ok).performClick();
        answer(pop);
        assertEquals(0, new BigDecimal(4).compareTo(AppState.session.products.get(0).getQty()));
        assertEquals(1, CheckDao.getInstance().count(-999L, -1L, -1L, 2));

        // The cart bar opens the zero-check log under request code 92. Confirming it sets Cola's
        // stock to the counted 4 and Juice's stock, never counted, to 0. It then returns the
        // session to mode 1 with an empty product list.
        click(R.id.car_ll);
        confirm(opened(CheckZeroLogActivity.class, 92));
        assertEquals(0, new BigDecimal(4).compareTo(ProductDao.getInstance().findByUid(1).getStock()));
        assertEquals(0, BigDecimal.ZERO.compareTo(ProductDao.getInstance().findByUid(2).getStock()));
        assertEquals(1, AppState.session.mode);
        assertTrue(AppState.session.products.isEmpty());
    }

    @Test
    public void adjustPriceStoresTheNewPriceOfItsList() {
        start();
        fromMenu(R.string.menu_adjust_price);
        assertEquals(12, AppState.session.mode);

        main.onProductScanned(2, null, null);
        PopProductAdjustPriceActivity editor = opened(PopProductAdjustPriceActivity.class, 108);
        // a price that is no number is refused and the editor stays
        editor.inputEt.setText("abc");
        editor.confirmBtn.performClick();
        idle();
        assertFalse(editor.isFinishing());
        assertEquals(main.getString(R.string.input_first), ShadowToast.getTextOfLatestToast());
        // A numeric price is accepted and the edited product becomes the one line in the session's
        // list.
        editor.inputEt.setText("5.50");
        confirm(editor);
        assertEquals(1, AppState.session.products.size());

        // fun1 opens EditFunctionActivity under request code 110. Its confirm writes 5.50 as
        // Juice's stored sell price and puts the session back into mode 1.
        click(R.id.fun1_btn);
        confirm(opened(EditFunctionActivity.class, 110));
        assertEquals(0, new BigDecimal("5.50").compareTo(ProductDao.getInstance().findByUid(2).getSellPrice()));
        assertEquals(1, AppState.session.mode);
    }

    @Test
    public void chineseFoodShowsTheOrderInPlaceOfTheListsUntilLeft() {
        // Set before start, so the screen is built with this business type; tearDown sets it back
        // to 0.
        AppConfig.businessType = 6;
        start();
        fromMenu(R.string.menu_chinese_food);
        View lists = main.findViewById(R.id.opera_ll);
        assertEquals(View.GONE, lists.getVisibility());

        main.onProductScanned(1, null, null);
        idle();
        // The order list has no id, so it is found by walking the content view. Its first row is
        // drawn with getView to read the product name.
        ListView orders = findList(main.findViewById(android.R.id.content));
        assertEquals(1, orders.getAdapter().getCount());
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals("Cola", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());

        // Leaving is refused while the order holds a line; once it is empty the lists come back.
        AppState.session.reset();
        idle();
        // With the order empty, the title bar's left button leaves the order view and opera_ll
        // becomes visible again.
        main.findViewById(R.id.left_iv).performClick();
        assertEquals(View.VISIBLE, lists.getVisibility());
    }

    /** The order view's list (the one list outside the categories and products). */
    private ListView findList(View view) {
        // A depth-first search that returns the first ListView without an id, or null if there is
        // none. The caller then uses the result without a null check.
        if (view instanceof ListView && view.getId() == View.NO_ID) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
