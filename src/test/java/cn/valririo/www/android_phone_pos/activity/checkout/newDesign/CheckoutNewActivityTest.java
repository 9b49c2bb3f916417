/*
 * Drives the checkout screen the way the main screen opens it, with real SQLite tables, a local
 * cloud API server and a network receipt printer. setUp starts both servers on free ports, writes
 * a settings file naming them, signs in, seeds one category with two products (barcode 6901 at
 * 3.50, barcode 6902 at 5.00), opens the main screen and waits for its sync to bring pay methods
 * and the store config. Tests add products by posting scan events, open the checkout from the
 * intent the main screen recorded, and pass the result of each screen started by hand through
 * receiveResult. Outcomes are read from the ticket, ticketitem and payment tables, from the static
 * AppState and CheckoutData, and from the printer's text. tearDown puts the static state back.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiConfig;
import api.CloudApiServer;
import app.dao.DatabaseProvider;
import app.dao.ProductDao;
import app.printer.config.AppState;
import checkout.CheckoutData;
import cn.valririo.www.android_phone_pos.activity.loginout.SignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;
import app.printer.config.AppConfig;
import app.printer.config.PrintQueue;
import cn.leapad.valririo.sync.entity.SyncCustomerPointRule;
import cn.valririo.www.android_phone_pos.activity.comm.PopMultiChoiceActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopRemarkAndMarkNoActivity;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.PrepayEvent;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkTicketPayment;
import com.squareup.otto.Subscribe;
import printer.NetworkPrinter;
import settings.PosSettings;

/** The checkout as the main screen opens it: tap checkout, then the checkout the main screen started. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutNewActivityTest {
    /**
     * A new cloud API server per test on a system-chosen port; its base URL goes into the settings
     * file and is stopped in tearDown.
     */
    private CloudApiServer server;
    /** The receipt printer the settings name: the main screen's print queue prints each sale's receipt on it. */
    private NetworkPrinter printer;
    /**
     * Kept so tearDown can destroy the main screen. The main field is read from it again after the
     * store config may lay the screen out anew, because tests click views on it.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * The checkout under test, or null when none is open; closeCheckout ends it and clears the
     * field.
     */
    private ActivityController<CheckoutNewActivity> controller;
    /** Every other screen a test started; each goes away after the test as Android would end it. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * setup() takes the screen to resumed. Recording the controller lets tearDown end screens that
     * a failing test left open.
     */
    private <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> started = Robolectric.buildActivity(screen, intent).setup();
        screens.add(started);
        return started;
    }

    /**
     * Order matters: both servers first because their ports go into the settings file, then the
     * file, the property naming it, load, ApiConfig.init and sign-in.
     */
    @Before
    public void setUp() throws IOException {
        server = CloudApiServer.start(0);
        printer = NetworkPrinter.start(0);
        File settings = File.createTempFile("pos", ".properties");
        try (FileWriter out = new FileWriter(settings)) {
            out.write("serverUrl=" + server.baseUrl() + "\naccount=s1\npassword=p\nuserId=1001\ncompany=Demo\ncashierUid=501\ncashierJobNumber=1001\nprinterIpInfo=127.0.0.1:" + printer.port() + "\n"
                    + api.CloudStandIn.shippedCashiers());
        }
        System.setProperty("pos.settings", settings.getPath());
        PosSettings.load(ManagerApp.getInstance());
        ApiConfig.init();
        SignIn.signIn();
        PosSettings.setCheckoutGuideCnt(1);
        ContentValues drinks = new ContentValues();
        drinks.put("uid", 10L);
        drinks.put("parentUid", 0L);
        drinks.put("name", "Drinks");
        drinks.put("enable", 1);
        // The category row is inserted directly, with uid 10, which product() puts on every
        // product.
        DatabaseProvider.getDatabase().insert("category", null, drinks);
        ProductDao.getInstance().insertProducts(new SdkProduct[]{product(1, "Cola", "6901", "3.50"), product(2, "Juice", "6902", "5.00")}, 0, true);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // the store's pay methods come with the cloud sync the main screen starts; its config answer
        // lays the main screen out again when it changes a switch or the currency sign
        idleUntil(() -> AppState.payMethods != null && PosSettings.getString("storeConfig", null) != null);
        // One more 500 ms so the layout the config answer starts has run before main is read
        // again.
        idle();
        main = mainController.get();
        // the tests change what the sync brought (pay methods, the point rule): the sync the screen
        // laid out again starts, if still under way, would bring it back
        sync.SyncManager.getInstance().stop();
        // Requests already queued under the sync's tag are dropped too, so no late answer
        // overwrites what a test edits in AppState.
        ManagerApp.getRequestQueue().cancelAll("SyncManager-sync");
    }

    /**
     * Open screens are ended before the main screen, and then the static state is reset, because
     * these fields would otherwise carry over into the next test.
     */
    @After
    public void tearDown() throws IOException {
        closeCheckout();
        for (ActivityController<? extends Activity> screen : screens) {
            // Finishing first lets destroy run as it does for a screen that has already finished.
            if (!screen.get().isFinishing()) {
                screen.get().finish();
            }
            screen.pause().stop().destroy();
        }
        // A static flag; it is cleared so the value a test leaves does not reach the next one.
        checkout.CheckoutState.checkingOut = false;
        mainController.pause().stop().destroy();
        CheckoutData.clear();
        ActionGuard.reset();
        AppState.hangList.clear();
        coupon.CouponList.coupons.clear();
        AppConfig.couponBookAmountOnly = false;
        AppState.session.sellingData.customer = null;
        AppState.payMethods = null;
        AppState.sellTickets.clear();
        // take() is called until it yields null, which empties the print queue so no receipt left
        // from this test prints during the next one.
        while (PrintQueue.instance.take() != null) {
        }
        System.clearProperty("pos.settings");
        server.stop();
        printer.close();
    }

    /** The checkout screen goes away as Android ends a finished screen. */
    private void closeCheckout() {
        // A null controller means no checkout is open, and setting it to null makes a second call
        // (after backToMain) do nothing.
        if (controller != null) {
            if (!controller.get().isFinishing()) {
                controller.get().finish();
            }
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /**
     * The price is set in two fields and the lower-case name is derived from the name; every
     * product has category uid 10 to match the row inserted in setUp.
     */
    private static SdkProduct product(long uid, String name, String barcode, String price) {
        SdkCategory category = new SdkCategory();
        category.setUid(10);
        return new SdkProduct(uid, category, null, null, name, barcode, BigDecimal.ONE, new BigDecimal(price),
                new BigDecimal(100), null, null, name.toLowerCase(), BigDecimal.ZERO, new BigDecimal(price), null, 0,
                null, null, null, null, 1, 1, 0, null, 1, "2026-01-01 10:00:00", "2026-01-01 10:00:00");
    }

    private static void idle() {
        // Moves the clock 500 ms, running the posted work and short delays that each tap starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Same bounded wait as a plain idle loop: only the due tasks run, the clock does not move, and
     * the assert fails the test after 10 s of real time.
     */
    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(done.getAsBoolean());
    }

    private void scan(String code) {
        // Posted on the bus as input from the scanner; the main screen adds the product with that
        // barcode, so "6901" adds the 3.50 product.
        BusProvider.getInstance().post(new InputEvent(0, code));
        idle();
    }

    /** Taps the main screen's checkout and starts the checkout it asked for (request 15). */
    private CheckoutNewActivity openCheckout() {
        ActionGuard.reset();
        main.findViewById(R.id.checkout_tv).performClick();
        idle();
        // Robolectric records the request rather than starting it, so the checkout is built from
        // that intent and gets the main screen's extras.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(15, started.requestCode);
        controller = Robolectric.buildActivity(CheckoutNewActivity.class, started.intent).setup();
        idle();
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheCartAndItsPayMethodsAndBackKeepsTheSale() {
        scan("6901");
        scan("6902");
        CheckoutNewActivity checkout = openCheckout();
        // 3.50 + 5.00 = 8.50 to take.
        assertEquals("8.50", text(checkout, R.id.real_take_tv));
        GridView grid = (GridView) checkout.findViewById(R.id.pay_method_gv);
        assertNotNull(grid);
        List<String> names = new ArrayList<>();
        for (SdkCustomerPayMethod method : checkout.getPayMethods()) {
            names.add(method.getDisplayName());
        }
        // containsAll allows the store to have more methods than the four checked.
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("Cash", "Card", "Stored value", "WeChat")));

        // Going back leaves the checkout with RESULT_CANCELED, and the two products stay in the
        // session.
        checkout.findViewById(R.id.left_iv).performClick();
        idle();
        assertTrue(checkout.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(checkout).getResultCode());
        assertEquals(2, AppState.session.sellingData.products.size());
    }

    /** Taps the pay method's tile on the checkout's pay-method grid. */
    private void tapPayMethod(CheckoutNewActivity checkout, int code) {
        ActionGuard.reset();
        GridView grid = (GridView) checkout.findViewById(R.id.pay_method_gv);
        // Tiles are found by the pay method code of the adapter item. A fresh view from getView is
        // clicked, so no tile needs to be on screen. A missing code fails the test.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            SdkCustomerPayMethod method = (SdkCustomerPayMethod) grid.getAdapter().getItem(i);
            if (method.getCode() == code) {
                grid.getAdapter().getView(i, null, grid).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no tile " + code);
    }

    /** Types the amount on the amount screen the checkout opened and confirms it (as the cashier would). */
    private void typeAmount(CheckoutNewActivity checkout, String amount) {
        // The tile asked for the amount with startActivityForResult, so the recorded request is
        // the amount screen.
        ShadowActivity.IntentForResult asked = shadowOf(checkout).getNextStartedActivityForResult();
        assertNotNull(asked);
        ActivityController<PopPayAmountInputActivity> input = start(PopPayAmountInputActivity.class, asked.intent);
        ((TextView) input.get().findViewById(R.id.amount_tv)).setText(amount);
        input.get().findViewById(R.id.key_ok).performClick();
        // key_ok has to close the amount screen, or the result handed back would not be its final
        // one.
        assertTrue(input.get().isFinishing());
        shadowOf(checkout).receiveResult(asked.intent, shadowOf(input.get()).getResultCode(), shadowOf(input.get()).getResultIntent());
        idle();
    }

    /** Taps finish and waits for the checkout to save its ticket and close. */
    private void finish(CheckoutNewActivity checkout) {
        ActionGuard.reset();
        checkout.findViewById(R.id.finish_btn2).performClick();
        // Saving can wait on network answers, so this waits on real time until the checkout
        // finishes.
        idleUntil(checkout::isFinishing);
    }

    /** The checkout's result goes back to the main screen, as Android hands it over. */
    private void backToMain(CheckoutNewActivity checkout) {
        // receiveResult finds the request code by intent, and the checkout was built from the
        // intent the main screen started, so its own intent matches.
        shadowOf(main).receiveResult(checkout.getIntent(), shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        closeCheckout();
        idle();
    }

    private static android.database.Cursor tickets() {
        // The column order is 0 uid, 1 totalAmount, 2 refund, 3 sentState and 4 changeMoney, which
        // the tests read by index.
        return DatabaseProvider.getDatabase().rawQuery("SELECT uid, totalAmount, refund, sentState, changeMoney FROM ticket", null);
    }

    @Test
    public void cashWithChangeFinishesTheSaleIntoTheDatabaseAndTheCloud() {
        scan("6901");
        scan("6902");
        CheckoutNewActivity checkout = openCheckout();
        tapPayMethod(checkout, 1);
        // Method 1 takes 10 on 8.50, which leaves 1.50 change.
        typeAmount(checkout, "10");
        assertEquals("1.50", text(checkout, R.id.change_tv));
        finish(checkout);
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());

        try (android.database.Cursor ticket = tickets()) {
            assertTrue(ticket.moveToFirst());
            // getString with compareTo checks the value whatever its scale. The payment row below
            // holds 8.50, the sale total, not the 10 handed over.
            assertEquals(0, new BigDecimal("8.50").compareTo(new BigDecimal(ticket.getString(1))));
            assertEquals(0, ticket.getInt(2));
            long uid = ticket.getLong(0);
            try (android.database.Cursor items = DatabaseProvider.getDatabase().rawQuery("SELECT productUid FROM ticketitem WHERE ticketUid=?", new String[]{String.valueOf(uid)})) {
                assertEquals(2, items.getCount());
            }
        }
        try (android.database.Cursor payments = DatabaseProvider.getDatabase().rawQuery("SELECT payMethodCode, amount FROM payment", null)) {
            assertTrue(payments.moveToFirst());
            assertEquals(1, payments.getInt(0));
            assertEquals(0, new BigDecimal("8.50").compareTo(new BigDecimal(payments.getString(1))));
        }
        // sentState turns 1 only after the upload to the server has been answered.
        idleUntil(() -> {
            try (android.database.Cursor ticket = tickets()) {
                return ticket.moveToFirst() && ticket.getInt(3) == 1;
            }
        });
        backToMain(checkout);
        // After the OK result, the main screen clears the sale's products.
        assertTrue(AppState.session.sellingData.products.isEmpty());
    }

    private int countTickets() {
        try (android.database.Cursor ticket = tickets()) {
            return ticket.getCount();
        }
    }

    private static ShadowActivity.IntentForResult nextStarted(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    @Test
    public void oneCheckoutAtATimeAndTheNextOpensOnceItIsFinished() {
        scan("6901");
        CheckoutNewActivity first = openCheckout();
        // A checkout intent built directly, not through the main screen's button, so the checkout
        // itself must refuse it while the first is open.
        Intent again = new Intent(main, CheckoutNewActivity.class);
        CheckoutNewActivity second = start(CheckoutNewActivity.class, again).get();
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
        CheckoutNewActivity third = start(CheckoutNewActivity.class, again).get();
        assertTrue(third.isFinishing());

        tapPayMethod(first, 1);
        typeAmount(first, "3.50");
        finish(first);
        // The first sale has to be paid and its result handed to the main screen before another
        // checkout opens.
        backToMain(first);
        scan("6902");
        CheckoutNewActivity next = openCheckout();
        assertFalse(next.isFinishing());
        // Only the 6902 product is in the new sale, so 5.00 is to take.
        assertEquals("5.00", text(next, R.id.real_take_tv));
    }

    @Test
    public void anUnderpaidFinishIsRefused() {
        scan("6901");
        scan("6902");
        CheckoutNewActivity checkout = openCheckout();
        // Combined pay keeps the checkout open after one method, so 5 on 8.50 leaves 3.50 to take.
        checkout.findViewById(R.id.combine_pay_ll).performClick();
        idle();
        tapPayMethod(checkout, 1);
        typeAmount(checkout, "5");
        assertEquals("3.50", text(checkout, R.id.real_take_tv));
        ActionGuard.reset();
        // finish_btn (not finish_btn2) is tapped while 3.50 is still owed; it is refused and no
        // ticket is stored.
        checkout.findViewById(R.id.finish_btn).performClick();
        idle();
        assertEquals(ManagerApp.getInstance().getString(R.string.ticket_money_less), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(checkout.isFinishing());
        assertEquals(0, countTickets());
    }

    @Test
    public void onlyCashMayPayOverTheAmount() {
        scan("6901");
        CheckoutNewActivity checkout = openCheckout();
        checkout.findViewById(R.id.combine_pay_ll).performClick();
        idle();
        tapPayMethod(checkout, 3);
        // Method 3 given 5 for a 3.50 sale would leave 1.50 change, which is refused for a method
        // other than cash.
        typeAmount(checkout, "5");
        finish2(checkout);
        assertEquals(ManagerApp.getInstance().getString(R.string.change_without_cash_warning), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(checkout.isFinishing());
        assertEquals(0, countTickets());
    }

    /** Taps the finish button that shows once the amount is paid, without waiting for the checkout to close. */
    private void finish2(CheckoutNewActivity checkout) {
        ActionGuard.reset();
        checkout.findViewById(R.id.finish_btn2).performClick();
        idle();
    }

    @Test
    public void combinedPayTakesAnAmountOnEachMethod() {
        scan("6901");
        scan("6902");
        CheckoutNewActivity checkout = openCheckout();
        checkout.findViewById(R.id.combine_pay_ll).performClick();
        idle();
        tapPayMethod(checkout, 1);
        // 5 on method 1 and 3.50 on method 3 make up 8.50. The query orders by code, so method 1
        // is read first.
        typeAmount(checkout, "5");
        tapPayMethod(checkout, 3);
        typeAmount(checkout, "3.50");
        finish(checkout);
        try (android.database.Cursor payments = DatabaseProvider.getDatabase().rawQuery("SELECT payMethodCode, amount FROM payment ORDER BY payMethodCode", null)) {
            assertEquals(2, payments.getCount());
            payments.moveToFirst();
            assertEquals(1, payments.getInt(0));
            assertEquals(0, new BigDecimal("5").compareTo(new BigDecimal(payments.getString(1))));
            payments.moveToNext();
            assertEquals(3, payments.getInt(0));
            assertEquals(0, new BigDecimal("3.50").compareTo(new BigDecimal(payments.getString(1))));
        }
    }

    /**
     * Each customer has the given money balance and 300 points.
     */
    private static SdkCustomer customer(long uid, String money) {
        SdkCustomer customer = new SdkCustomer(uid);
        customer.setName("Alice Chan");
        customer.setTel("61230001");
        customer.setMoney(new BigDecimal(money));
        customer.setPoint(new BigDecimal(300));
        return customer;
    }

    /** The customer screen the checkout opened (not in this code) closes, as it would with the sale's customer. */
    private void customerScreenCloses(CheckoutNewActivity checkout) {
        // The checkout asks for the customer screen on request 27; RESULT_OK with no data returns
        // the customer already on the sale.
        ShadowActivity.IntentForResult asked = nextStarted(checkout);
        assertEquals(27, asked.requestCode);
        shadowOf(checkout).receiveResult(asked.intent, Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void theSalesCustomerPaysFromStoredValueWithinItsBalance() {
        scan("6901");
        scan("6902");
        // Set on the session before opening, so the checkout picks it up.
        AppState.session.sellingData.customer = customer(7001, "120.50");
        CheckoutNewActivity checkout = openCheckout();
        assertEquals("Alice Chan", text(checkout, R.id.customer_name_tv));
        tapPayMethod(checkout, 2);
        customerScreenCloses(checkout);
        // Tapping method 2 fills in the whole 8.50 from the balance; after the finish 120.50 −
        // 8.50 = 112.00 is left.
        assertEquals(0, new BigDecimal("8.50").compareTo(amountOf(2)));
        ActionGuard.reset();
        checkout.findViewById(R.id.finish_btn2).performClick();
        idleUntil(checkout::isFinishing);
        try (android.database.Cursor payments = DatabaseProvider.getDatabase().rawQuery("SELECT payMethodCode, amount FROM payment", null)) {
            assertTrue(payments.moveToFirst());
            assertEquals(2, payments.getInt(0));
        }
        assertEquals(0, new BigDecimal("112.00").compareTo(AppState.session.sellingData.customer.getMoney()));
    }

    @Test
    public void storedValueShortOfTheAmountDoesNotPay() {
        scan("6902");
        AppState.session.sellingData.customer = customer(7002, "1.00");
        CheckoutNewActivity checkout = openCheckout();
        tapPayMethod(checkout, 2);
        customerScreenCloses(checkout);
        // A balance of 1.00 is short of 5.00, so no amount is entered for method 2 and the finish
        // below does nothing.
        assertEquals(null, amountOf(2));
        finish2(checkout);
        assertFalse(checkout.isFinishing());
        assertEquals(0, countTickets());
    }

    /**
     * Returns the amount entered for the method with this code, or null when CheckoutData has no
     * entry for it.
     */
    private static BigDecimal amountOf(int code) {
        for (java.util.Map.Entry<SdkCustomerPayMethod, BigDecimal> entry : CheckoutData.getPayItems().entrySet()) {
            if (entry.getKey().getCode() == code) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** The store's point rule (0.10 a point) comes with the cloud sync; points pay only on its days. */
    @Test
    public void pointsPayPartOfTheSaleByTheStoresRuleOnlyOnItsDays() {
        scan("6902");
        AppState.session.sellingData.customer = customer(7001, "0");
        // The rule object from the sync is edited in place; the sync was stopped in setUp so it is
        // not replaced.
        SyncCustomerPointRule rule = AppState.customerPointRule;
        rule.setEnableLimitDate(1);
        rule.setLimitDateType(1);
        // With the date limit on and this range long past, today falls outside it.
        rule.setLimitDate("2000-01-01~2000-01-02");
        CheckoutNewActivity checkout = openCheckout();
        checkout.findViewById(R.id.combine_pay_ll).performClick();
        idle();
        tapPayMethod(checkout, 10);
        customerScreenCloses(checkout);
        assertEquals(ManagerApp.getInstance().getString(R.string.can_not_exchange_point_now), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // All recorded requests are drained so that none of them is the points screen (17).
        for (ShadowActivity.IntentForResult started; (started = shadowOf(checkout).getNextStartedActivityForResult()) != null; ) {
            assertFalse(started.requestCode == 17);
        }

        // With the limit off the same tap goes on to the points screen.
        rule.setEnableLimitDate(0);
        tapPayMethod(checkout, 10);
        customerScreenCloses(checkout);
        ShadowActivity.IntentForResult points = nextStarted(checkout);
        assertEquals(17, points.requestCode);
        ActivityController<PopPayAmountInputActivity> input = start(PopPayAmountInputActivity.class, points.intent);
        // 300 points are worth 30.00: the points offer the whole 5.00
        assertEquals("5.00", text(input.get(), R.id.amount_tv));
        ((TextView) input.get().findViewById(R.id.amount_tv)).setText("2.00");
        input.get().findViewById(R.id.key_ok).performClick();
        shadowOf(checkout).receiveResult(points.intent, shadowOf(input.get()).getResultCode(), shadowOf(input.get()).getResultIntent());
        idle();
        // 2.00 of the 5.00 paid in points leaves 3.00 to take.
        assertEquals("3.00", text(checkout, R.id.real_take_tv));
        tapPayMethod(checkout, 1);
        typeAmount(checkout, "3.00");
        finish(checkout);
        try (android.database.Cursor ticket = DatabaseProvider.getDatabase().rawQuery("SELECT totalAmount, appliedMoneyFromCustomerPoint FROM ticket", null)) {
            assertTrue(ticket.moveToFirst());
            assertEquals(0, new BigDecimal("3.00").compareTo(new BigDecimal(ticket.getString(0))));
            // The ticket's total is the 3.00 paid by method, and the 2.00 from points is kept
            // apart.
            assertEquals(0, new BigDecimal("2.00").compareTo(new BigDecimal(ticket.getString(1))));
        }
    }

    /**
     * The cashier on duty of the shipped settings may give neither a whole-order discount nor one
     * below 90 %: the store's supervisor allows both; a wrong password allows nothing.
     */
    @Test
    public void theWholeOrderDiscountTheSupervisorAllowsLowersTheAmountToPay() {
        scan("6901");
        scan("6902");
        CheckoutNewActivity checkout = openCheckout();
        checkout.findViewById(R.id.discount_btn).performClick();
        // Answers the authorisation the discount button asked for, before the discount screen is
        // opened.
        api.CloudStandIn.authorise(checkout, "1002", "2468");
        ShadowActivity.IntentForResult asked = nextStarted(checkout);
        ActivityController<PopCheckoutDiscount> pop = start(PopCheckoutDiscount.class, asked.intent);
        pop.get().findViewById(R.id.d80).performClick();
        idle();
        // d80 takes 8.50 to 8.50 × 0.80 = 6.80.
        assertEquals("6.80", text(pop.get(), R.id.amount_after_discount_tv));
        pop.get().findViewById(R.id.key_ok).performClick();
        // A wrong password keeps the discount screen open; confirming again with the right one
        // below closes it.
        api.CloudStandIn.authorise(pop.get(), "1002", "1234");
        assertFalse(pop.get().isFinishing());
        pop.get().findViewById(R.id.key_ok).performClick();
        api.CloudStandIn.authorise(pop.get(), "1002", "2468");
        assertTrue(pop.get().isFinishing());
        // The discount screen returns only a result code; the checkout works out the new amount
        // itself.
        shadowOf(checkout).receiveResult(asked.intent, shadowOf(pop.get()).getResultCode(), null);
        idle();
        assertEquals("6.80", text(checkout, R.id.real_take_tv));
        tapPayMethod(checkout, 1);
        typeAmount(checkout, "6.80");
        finish(checkout);
        try (android.database.Cursor ticket = tickets()) {
            assertTrue(ticket.moveToFirst());
            assertEquals(0, new BigDecimal("6.80").compareTo(new BigDecimal(ticket.getString(1))));
        }
    }

    /** The store's guiders and ticket tags come with the cloud sync. */
    @Test
    public void guiderRemarkAndTicketTagsGoOnTheTicket() {
        scan("6901");
        CheckoutNewActivity checkout = openCheckout();

        checkout.findViewById(R.id.guider_ll).performClick();
        // Request 41 is the guider choice; its first entry is picked and the guider row turns
        // activated.
        pick(checkout, 41);
        assertTrue(checkout.findViewById(R.id.guider_tv).isActivated());
        checkout.findViewById(R.id.label_ll).performClick();
        pick(checkout, 225);
        assertTrue(checkout.findViewById(R.id.label_tv).isActivated());
        checkout.findViewById(R.id.remark_ll).performClick();
        ShadowActivity.IntentForResult asked = nextStarted(checkout);
        assertEquals(42, asked.requestCode);
        ActivityController<PopRemarkAndMarkNoActivity> remark = start(PopRemarkAndMarkNoActivity.class, asked.intent);
        ((TextView) remark.get().findViewById(R.id.remark_et)).setText("No ice");
        remark.get().findViewById(R.id.ok_btn).performClick();
        shadowOf(checkout).receiveResult(asked.intent, shadowOf(remark.get()).getResultCode(), shadowOf(remark.get()).getResultIntent());
        idle();

        tapPayMethod(checkout, 1);
        typeAmount(checkout, "3.50");
        finish(checkout);
        try (android.database.Cursor ticket = DatabaseProvider.getDatabase().rawQuery("SELECT remark, sdkGuider, userTicketTagUids FROM ticket", null)) {
            assertTrue(ticket.moveToFirst());
            // The typed remark is stored followed by ";Takeaway".
            assertEquals("No ice;Takeaway", ticket.getString(0));
            assertTrue(ticket.getString(1), ticket.getString(1).contains("Gina"));
            assertEquals("[41]", ticket.getString(2));
        }
    }

    /** Picks the first entry on the choice screen the checkout opened (request code given) and confirms. */
    private void pick(CheckoutNewActivity checkout, int requestCode) {
        idle();
        ShadowActivity.IntentForResult asked = nextStarted(checkout);
        assertEquals(requestCode, asked.requestCode);
        ActivityController<PopMultiChoiceActivity> choice = start(PopMultiChoiceActivity.class, asked.intent);
        ((android.widget.ListView) choice.get().findViewById(R.id.choice_lv)).setItemChecked(0, true);
        choice.get().findViewById(R.id.ok_btn).performClick();
        shadowOf(checkout).receiveResult(asked.intent, shadowOf(choice.get()).getResultCode(), shadowOf(choice.get()).getResultIntent());
        idle();
    }

    @Test
    public void theMarkNumberIsAskedWhereTheStoreTakesNoCardsNorOnlinePay() {
        // Removes method 2 and every online method from the static list; tearDown sets it to null
        // and the next setUp fetches it again.
        AppState.payMethods.removeIf(m -> m.getCode() == 2 || m.isOnlinePay());
        scan("6901");
        CheckoutNewActivity checkout = openCheckout();
        tapPayMethod(checkout, 1);
        ShadowActivity.IntentForResult asked = nextStarted(checkout);
        // With those methods gone, tapping method 1 asks for a mark number on request 1058, and
        // the number typed is kept in the session.
        assertEquals(1058, asked.requestCode);
        ActivityController<PopRemarkAndMarkNoActivity> mark = start(PopRemarkAndMarkNoActivity.class, asked.intent);
        ((TextView) mark.get().findViewById(R.id.mark_no_et)).setText("A12");
        mark.get().findViewById(R.id.ok_btn).performClick();
        shadowOf(checkout).receiveResult(asked.intent, shadowOf(mark.get()).getResultCode(), shadowOf(mark.get()).getResultIntent());
        idle();
        assertEquals("A12", AppState.session.sellingData.markNo);
    }

    @Test
    public void theMainScreensRefundModeStoresARefundTicket() {
        // The menu screen is named by class and not started; only its result (menu 2 on request 7)
        // is handed to the main screen.
        Intent menuScreen = new Intent().setClassName(main, "cn.valririo.www.android_phone_pos.activity.main.MainMenuActivity");
        main.startActivityForResult(menuScreen, 7);
        shadowOf(main).receiveResult(menuScreen, Activity.RESULT_OK, new Intent().putExtra("menu", 2));
        idle();
        assertEquals(2, AppState.session.mode);
        scan("6901");
        CheckoutNewActivity checkout = openCheckout();
        tapPayMethod(checkout, 1);
        typeAmount(checkout, "3.50");
        finish(checkout);
        try (android.database.Cursor ticket = tickets()) {
            assertTrue(ticket.moveToFirst());
            assertEquals(1, ticket.getInt(2));
            // In that mode the ticket is marked refund 1 and its total is negative: −3.50 for one
            // 3.50 product.
            assertEquals(0, new BigDecimal("-3.50").compareTo(new BigDecimal(ticket.getString(1))));
        }
    }

    /**
     * Filled by the two subscribers below while the test is registered on the bus.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onPrepay(PrepayEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onClientDisplay(ClientDisplayEvent event) {
        events.add(event);
    }

    @Test
    public void aDepositIsTakenAndHandedOnAsAPrepayEvent() {
        // Two of the 5.00 product make 10.00, of which a 4.00 deposit is taken.
        scan("6902");
        scan("6902");
        Intent deposit = new Intent(main, CheckoutNewActivity.class);
        deposit.putExtra("receiveTheDeposit", true);
        deposit.putExtra("prepayAmount", new BigDecimal("4.00"));
        deposit.putExtra("appointmentUid", 88L);
        deposit.putExtra("isPickupDelivery", false);
        cn.valririo.www.android_phone_pos.activity.main.MainActivity host = main;
        // The intent goes through PayNavigator, so the main screen starts the checkout and the
        // request is recorded on it.
        common.PayNavigator.goCheckout(host, deposit);
        ShadowActivity.IntentForResult started = nextStarted(main);
        controller = Robolectric.buildActivity(CheckoutNewActivity.class, started.intent).setup();
        idle();
        CheckoutNewActivity checkout = controller.get();
        assertEquals("4.00", text(checkout, R.id.prepay_amount_tv));
        // Registered only for the payment and unregistered in finally, so a failing step cannot
        // leave the test subscribed.
        BusProvider.getInstance().register(this);
        try {
            tapPayMethod(checkout, 1);
            typeAmount(checkout, "4");
            finish(checkout);
        } finally {
            BusProvider.getInstance().unregister(this);
        }
        PrepayEvent event = (PrepayEvent) events.get(0);
        assertEquals(0, event.getType());
        assertEquals(1, event.getSdkTicketPayments().size());
        assertEquals(0, new BigDecimal("4").compareTo(event.getSdkTicketPayments().get(0).getAmount()));
        // The deposit is passed on as a prepay event of type 0 carrying the 4.00 payment, and no
        // ticket is stored.
        assertEquals(0, countTickets());
    }

    @Test
    public void theHungOrderTheSaleCameFromIsDeletedWhenItIsPaid() {
        scan("6901");
        HangReceipt receipt = new HangReceipt();
        receipt.setUid(77);
        AppState.hangList.add(receipt);
        // The sale is marked as resumed from hung receipt 77, which is also in the static hang
        // list.
        AppState.session.fromHang = true;
        AppState.session.hangReceipts.add(receipt);
        CheckoutNewActivity checkout = openCheckout();
        tapPayMethod(checkout, 1);
        typeAmount(checkout, "3.50");
        finish(checkout);
        assertTrue(AppState.hangList.isEmpty());
        assertEquals(1, countTickets());
    }

    /** The sn of each ticket saved, oldest first. */
    private static List<String> ticketSns() {
        List<String> sns = new ArrayList<>();
        // Ordered by the table's id column, so the first sale saved comes first.
        try (android.database.Cursor ticket = DatabaseProvider.getDatabase().rawQuery("SELECT sn FROM ticket ORDER BY id", null)) {
            while (ticket.moveToNext()) {
                sns.add(ticket.getString(0));
            }
        }
        return sns;
    }

    /** The main screen started the print queue (setting autoSetting): receipts print in the order they were queued. */
    @Test
    public void theReceiptReachesThePrinterUnlessPrintingIsSwitchedOff() throws Exception {
        scan("6901");
        CheckoutNewActivity noPrint = openCheckout();
        // Tapped on the first sale only, so only the second sale's sn should reach the printer.
        noPrint.findViewById(R.id.print_btn).performClick();
        tapPayMethod(noPrint, 1);
        typeAmount(noPrint, "3.50");
        finish(noPrint);
        backToMain(noPrint);

        scan("6901");
        CheckoutNewActivity checkout = openCheckout();
        tapPayMethod(checkout, 1);
        typeAmount(checkout, "3.50");
        finish(checkout);
        List<String> sns = ticketSns();
        assertEquals(2, sns.size());
        // Waits up to 10 s for the second sale's sn on the printer, since printing runs apart from
        // the checkout.
        assertTrue(printer.text(), printer.waitFor(sns.get(1), 10000));
        assertFalse(printer.text(), printer.text().contains(sns.get(0)));
        String receipt = printer.text();
        // (?s) lets .* span lines; the pattern is the product name, spaces, then 3.50, 1 and 3.50.
        assertTrue(receipt, receipt.matches("(?s).*Cola +3\\.50 1 3\\.50.*"));
        assertTrue(receipt, receipt.contains("Total: 3.50") && receipt.contains("Pay: Cash:3.50"));
    }

    @Test
    public void aThirdPartyPaymentComesBackOnItsRequestCode() {
        scan("6901");
        CheckoutNewActivity checkout = openCheckout();
        tapPayMethod(checkout, 3);
        PayResultData result = new PayResultData();
        result.setResultCode(0);
        SdkTicketPayment payment = new SdkTicketPayment();
        payment.setPayMethodCode(3);
        payment.setAmount(new BigDecimal("3.50"));
        Intent data = new Intent().putExtra("payResultData", result).putExtra("pay_type", payment);
        // The payment result is passed straight to onActivityResult on request 16842, with a
        // result code of 0 and a 3.50 payment on method 3.
        checkout.onActivityResult(16842, Activity.RESULT_OK, data);
        idleUntil(checkout::isFinishing);
        assertEquals(1, countTickets());
    }

    @Test
    public void aThirdPartyPaymentLeftWithoutAnAnswerKeepsTheSaleOpen() {
        scan("6901");
        CheckoutNewActivity checkout = openCheckout();
        tapPayMethod(checkout, 3);
        // A cancelled answer with no data leaves the sale open and stores no ticket.
        checkout.onActivityResult(16842, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(checkout.isFinishing());
        assertEquals(0, countTickets());
    }

    @Test
    public void aFailedPayStatusQueryTellsTheCustomerDisplay() {
        scan("6901");
        CheckoutNewActivity checkout = openCheckout();
        String tag = checkout.TAG + "waitOnlinePayStatus";
        // Registering the tag makes the checkout treat the answer posted below as its own
        // pay-status request.
        checkout.addRequestTag(tag);
        cn.valririo.www.http.vo.ApiRespondData<Object> answer = new cn.valririo.www.http.vo.ApiRespondData<>();
        answer.setTag(tag);
        answer.setSuccess(false);
        answer.setVolleyError(new com.android.volley.NoConnectionError());
        BusProvider.getInstance().register(this);
        try {
            // Otto delivers on the posting thread, so events is filled before the test
            // unregisters.
            BusProvider.getInstance().post(answer);
        } finally {
            BusProvider.getInstance().unregister(this);
        }
        // A failed status query is shown on the customer display as an event of type 6.
        assertEquals(6, ((ClientDisplayEvent) events.get(0)).getType());
    }

    @Test
    public void theCustomersRefreshFailingOnTheNetworkWarnsAndTheFinishWaits() {
        scan("6901");
        AppState.session.sellingData.customer = customer(7001, "100");
        CheckoutNewActivity checkout = openCheckout();
        tapPayMethod(checkout, 2);
        customerScreenCloses(checkout);
        // The server is stopped after the customer is chosen, so the refresh the finish needs
        // cannot connect.
        server.stop();
        finish2(checkout);
        idleUntil(() -> ManagerApp.getInstance().getString(R.string.net_error_warning).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(checkout.isFinishing());
        assertEquals(0, countTickets());
    }

    @Test
    public void aGroupBuyCouponCountsTheSameInItsRowAndInTheAmountLeftToTake() {
        // With this switch on, the coupon counts its book amount of 2, not its discount of 1: 8.50
        // − 2 = 6.50.
        AppConfig.couponBookAmountOnly = true;
        cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2 used = new cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2();
        cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2.PrepareCoupon prepared = new cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2.PrepareCoupon();
        prepared.setBookAmount(new BigDecimal("2"));
        prepared.setDiscountAmount(new BigDecimal("1"));
        used.setPrepareCoupon(prepared);
        used.setQty(1);
        coupon.CouponList.coupons.add(used);
        scan("6901");
        scan("6902");
        CheckoutNewActivity checkout = openCheckout();
        assertEquals("6.50", text(checkout, R.id.real_take_tv));
    }
}
