/*
 * Robolectric tests of hanging the cart on a restaurant table as a pending order and bringing it
 * back. setUp fills AppState with a single area holding table T1 (uid 31), writes Cola at 3.50 and
 * Juice at 5.00 to the product table and builds MainActivity; tearDown puts the static AppState
 * fields back, since they outlive each test. Products come in through the event bus as scanned
 * codes, and each page the main screen starts for a result is built from its intent, clicked, and
 * its result handed back with receiveResult. hangOnTable is the shared path: pick the table, then
 * hang and confirm.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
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
import java.util.Collections;

import app.dao.ProductDao;
import app.pendingorder.PendingOrderDao;
import app.printer.config.AppState;
import checkout.CheckoutState;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.hang.HangOrdersActivity;
import cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * Hanging the sale on a table from the main screen (kept as a pending order), taking it back into
 * the cart, and adding lines to a hung order.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityHangTest {
    /**
     * Controller of the main screen under test; tearDown uses it to pause, stop and destroy the
     * activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // AppState is static, so the session and hung list are replaced before the activity is
        // built to drop any state left by an earlier test.
        AppState.session = new CheckoutState();
        AppState.hangList.clear();
        // The only table on offer, so item 0 of the table picker is always T1.
        SdkRestaurantTable table = new SdkRestaurantTable();
        table.setUid(31);
        table.setName("T1");
        table.setRestaurantAreaName("Hall");
        SdkRestaurantArea area = new SdkRestaurantArea();
        area.setSdkRestaurantTables(Collections.singletonList(table));
        AppState.restaurantAreas = Collections.singletonList(area);
        ProductDao.getInstance().insertProducts(new SdkProduct[]{
                product(1, "Cola", "6901", "3.50"),
                product(2, "Juice", "6902", "5.00")}, 0, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        AppState.restaurantAreas = null;
        AppState.hangList.clear();
        AppState.session = new CheckoutState();
        ActionGuard.reset();
    }

    /**
     * Builds a catalogue product in category 10 with stock 100; the price is passed in two places
     * of the constructor and the lower-cased name in another. MainActivityPickersTest reuses it.
     */
    static SdkProduct product(long uid, String name, String barcode, String price) {
        SdkCategory category = new SdkCategory();
        category.setUid(10);
        return new SdkProduct(uid, category, null, null, name, barcode, BigDecimal.ONE, new BigDecimal(price),
                new BigDecimal(100), null, null, name.toLowerCase(), BigDecimal.ZERO, new BigDecimal(price), null, 0,
                null, null, null, null, 1, 1, 0, null, 1, "2026-01-01 10:00:00", "2026-01-01 10:00:00");
    }

    private static void idle() {
        // Runs the main looper over one second of fake time, so tasks posted with a short delay
        // also run before the test checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void scan(String code) {
        // Posts the code on the event bus the way scanner input arrives, then idles so the main
        // screen handles it.
        BusProvider.getInstance().post(new InputEvent(0, code));
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private ShadowActivity.IntentForResult opened() {
        // Returns null when the main screen started nothing for a result since the last call,
        // which the last test uses.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void confirmDialog() {
        // The dialog is looked up by the tag "WarningDialogFragment" and its confirm button
        // clicked, then the looper idled so the confirmed action runs.
        WarningDialogFragment dialog = (WarningDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WarningDialogFragment");
        dialog.getDialog().findViewById(R.id.confirm_btn).performClick();
        idle();
    }

    /** Hang button → table picked → hang button again → confirmed: the sale is a pending order. */
    private void hangOnTable() {
        click(R.id.hang_tv);
        // The first hang click, with no table chosen yet, opens the table picker for a result.
        ShadowActivity.IntentForResult pick = opened();
        HangTableActivity tables = Robolectric.buildActivity(HangTableActivity.class, pick.intent).setup().get();
        ListView tableLs = tables.findViewById(R.id.table_ls);
        shadowOf(tableLs).performItemClick(0);
        // The picker's result code goes back with null data, so the main screen only learns that
        // the pick succeeded.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(tables).getResultCode(), null);
        idle();
        // The second click, now that a table is set, asks to hang the sale, which the dialog then
        // confirms.
        click(R.id.hang_tv);
        confirmDialog();
    }

    private BigDecimal qty(long uid) {
        // Looks the product up among the cart lines; a product that is not in the cart counts as
        // zero.
        for (Product line : AppState.session.sellingData.products) {
            if (line.getSdkProduct().getUid() == uid) {
                return line.getQty();
            }
        }
        return BigDecimal.ZERO;
    }

    @Test
    public void aSaleHungOnATableComesBackWithItsTwoLines() {
        // Two Cola and one Juice make two lines worth 2 × 3.50 + 5.00 = 12.00, the total checked
        // once the order comes back.
        scan("6901");
        scan("6901");
        scan("6902");
        hangOnTable();

        // After hanging, the cart is empty, the hang button counts one hung order and the database
        // holds one pending order.
        assertTrue(AppState.session.sellingData.products.isEmpty());
        assertEquals("Hung orders (1)", ((TextView) activity.findViewById(R.id.hang_tv)).getText().toString());
        assertEquals(1, PendingOrderDao.getInstance().queryOrders(null, null).size());

        // As after a restart: the hung orders are read back from the database.
        AppState.hangList.clear();
        // With the in-memory list emptied, taking a hung order first opens HangOrdersActivity with
        // request code 176, whose result makes the main screen open the order list next.
        click(R.id.hang_get_iv);
        ShadowActivity.IntentForResult query = opened();
        assertEquals(176, query.requestCode);
        HangOrdersActivity loader = Robolectric.buildActivity(HangOrdersActivity.class, query.intent).setup().get();
        shadowOf(activity).receiveResult(query.intent, shadowOf(loader).getResultCode(), null);
        idle();

        ShadowActivity.IntentForResult list = opened();
        // The second page, with request code 50, is the list to pick from; item 0 is the only hung
        // order.
        assertEquals(50, list.requestCode);
        HangOrdersActivity orders = Robolectric.buildActivity(HangOrdersActivity.class, list.intent).setup().get();
        shadowOf((ListView) orders.findViewById(R.id.hang_ls)).performItemClick(0);
        shadowOf(activity).receiveResult(list.intent, shadowOf(orders).getResultCode(), null);
        // Pausing and resuming runs the screen's resume path, which the test needs before the
        // taken-back lines show in the session.
        controller.pause().resume();
        idle();

        assertEquals(2, AppState.session.sellingData.products.size());
        assertEquals(0, new BigDecimal("2").compareTo(qty(1)));
        assertEquals(0, BigDecimal.ONE.compareTo(qty(2)));
        assertEquals(0, new BigDecimal("12.00").compareTo(AppState.session.sellingData.totalAmount));
        // Taking the order back removes it both from the in-memory list and from the database.
        assertTrue(AppState.hangList.isEmpty());
        assertTrue(PendingOrderDao.getInstance().queryOrders(null, null).isEmpty());

        // A later return to the screen keeps the lines added since.
        scan("6902");
        // A Juice scanned after the order came back must survive another resume, so the cart is
        // not reloaded from the hung order a second time: Juice goes from 1 to 2.
        controller.pause().resume();
        idle();
        assertEquals(0, new BigDecimal("2").compareTo(qty(2)));
    }

    @Test
    public void linesAddedToAHungOrderJoinItOnItsTable() {
        scan("6901");
        hangOnTable();

        click(R.id.hang_get_iv);
        ShadowActivity.IntentForResult list = opened();
        HangOrdersActivity orders = Robolectric.buildActivity(HangOrdersActivity.class, list.intent).setup().get();
        ListView hangLs = orders.findViewById(R.id.hang_ls);
        shadowOf(hangLs).populateItems();
        // populateItems creates the list's child views so the row's add button can be clicked like
        // a real row.
        hangLs.getChildAt(0).findViewById(R.id.add_btn).performClick();
        assertEquals(440, shadowOf(orders).getResultCode());
        // The add button's result code 440 and its result intent are passed back unchanged to the
        // main screen.
        shadowOf(activity).receiveResult(list.intent, 440, shadowOf(orders).getResultIntent());
        idle();
        // Session mode 6 is what the main screen is expected to enter while adding to a hung
        // order.
        assertEquals(6, AppState.session.mode);

        scan("6902");
        // In this mode the checkout button, once confirmed, adds the new Juice line to the hung
        // order instead of selling it.
        click(R.id.checkout_tv);
        confirmDialog();

        // Afterwards the session is back in mode 1 with an empty cart, and the single hung order
        // now holds two lines, Cola and Juice, still stored as one pending order.
        assertEquals(1, AppState.session.mode);
        assertTrue(AppState.session.sellingData.products.isEmpty());
        assertEquals(1, AppState.hangList.size());
        assertEquals(2, AppState.hangList.get(0).getProducts().size());
        assertEquals(1, PendingOrderDao.getInstance().queryOrders(null, null).size());
    }

    @Test
    public void anEmptyCartIsNotHung() {
        click(R.id.hang_tv);
        // The picker opens even for an empty cart, but finishes at once with RESULT_CANCELED and a
        // toast, and no table is set on the sale.
        HangTableActivity tables = Robolectric.buildActivity(HangTableActivity.class, opened().intent).setup().get();

        assertTrue(tables.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tables).getResultCode());
        assertEquals("The cart is empty", ShadowToast.getTextOfLatestToast());
        assertNull(AppState.session.sellingData.hangTable);
    }

    @Test
    public void noHungOrderIsTakenIntoACartThatHoldsLines() {
        scan("6901");
        click(R.id.hang_get_iv);

        // With a line in the cart, nothing is started for a result and a selling warning is shown
        // instead.
        assertNull(opened());
        assertEquals("Selling warning", ShadowToast.getTextOfLatestToast());
    }
}
