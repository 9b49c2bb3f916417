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
import settings.PosSettings;

/** The checkout as the main screen opens it: tap checkout, then the checkout the main screen started. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutNewActivityTest {
    private CloudApiServer server;
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private ActivityController<CheckoutNewActivity> controller;

    @Before
    public void setUp() throws IOException {
        server = CloudApiServer.start(0);
        File settings = File.createTempFile("pos", ".properties");
        try (FileWriter out = new FileWriter(settings)) {
            out.write("serverUrl=" + server.baseUrl() + "\naccount=s1\npassword=p\nuserId=1001\ncompany=Demo\ncashierUid=501\ncashierJobNumber=1001\ncashierAuths=1356752344715408820\n");
        }
        System.setProperty("pos.settings", settings.getPath());
        PosSettings.load(ManagerApp.getInstance());
        ApiConfig.init();
        SignIn.signIn();
        PosSettings.setCheckoutGuideCnt(1);
        AppState.payMethods = new ArrayList<>();
        AppState.payMethods.add(payMethod(1, "Cash", false));
        AppState.payMethods.add(payMethod(3, "Card", false));
        AppState.payMethods.add(payMethod(2, "Stored value", false));
        AppState.payMethods.add(payMethod(11, "WeChat", true));
        ContentValues drinks = new ContentValues();
        drinks.put("uid", 10L);
        drinks.put("parentUid", 0L);
        drinks.put("name", "Drinks");
        drinks.put("enable", 1);
        DatabaseProvider.getDatabase().insert("category", null, drinks);
        ProductDao.getInstance().insertProducts(new SdkProduct[]{product(1, "Cola", "6901", "3.50"), product(2, "Juice", "6902", "5.00")}, 0, true);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        idle();
    }

    @After
    public void tearDown() {
        closeCheckout();
        mainController.pause().stop().destroy();
        CheckoutData.clear();
        ActionGuard.reset();
        System.clearProperty("pos.settings");
        server.stop();
    }

    /** The checkout screen goes away as Android ends a finished screen. */
    private void closeCheckout() {
        if (controller != null) {
            if (!controller.get().isFinishing()) {
                controller.get().finish();
            }
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    private static SdkCustomerPayMethod payMethod(int code, String name, boolean online) {
        SdkCustomerPayMethod method = new SdkCustomerPayMethod();
        method.setCode(code);
        method.setName(name);
        method.setApiName(name);
        method.setOnlinePay(online);
        return method;
    }

    private static SdkProduct product(long uid, String name, String barcode, String price) {
        SdkCategory category = new SdkCategory();
        category.setUid(10);
        return new SdkProduct(uid, category, null, null, name, barcode, BigDecimal.ONE, new BigDecimal(price),
                new BigDecimal(100), null, null, name.toLowerCase(), BigDecimal.ZERO, new BigDecimal(price), null, 0,
                null, null, null, null, 1, 1, 0, null, 1, "2026-01-01 10:00:00", "2026-01-01 10:00:00");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(done.getAsBoolean());
    }

    private void scan(String code) {
        BusProvider.getInstance().post(new InputEvent(0, code));
        idle();
    }

    /** Taps the main screen's checkout and starts the checkout it asked for (request 15). */
    private CheckoutNewActivity openCheckout() {
        ActionGuard.reset();
        main.findViewById(R.id.checkout_tv).performClick();
        idle();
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
        assertEquals("8.50", text(checkout, R.id.real_take_tv));
        GridView grid = (GridView) checkout.findViewById(R.id.pay_method_gv);
        assertNotNull(grid);
        List<String> names = new ArrayList<>();
        for (SdkCustomerPayMethod method : checkout.getPayMethods()) {
            names.add(method.getDisplayName());
        }
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("Cash", "Card", "Stored value", "WeChat")));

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
        ShadowActivity.IntentForResult asked = shadowOf(checkout).getNextStartedActivityForResult();
        assertNotNull(asked);
        ActivityController<PopPayAmountInputActivity> input = Robolectric.buildActivity(PopPayAmountInputActivity.class, asked.intent).setup();
        ((TextView) input.get().findViewById(R.id.amount_tv)).setText(amount);
        input.get().findViewById(R.id.key_ok).performClick();
        assertTrue(input.get().isFinishing());
        shadowOf(checkout).receiveResult(asked.intent, shadowOf(input.get()).getResultCode(), shadowOf(input.get()).getResultIntent());
        idle();
    }

    /** Taps finish and waits for the checkout to save its ticket and close. */
    private void finish(CheckoutNewActivity checkout) {
        ActionGuard.reset();
        checkout.findViewById(R.id.finish_btn2).performClick();
        idleUntil(checkout::isFinishing);
    }

    /** The checkout's result goes back to the main screen, as Android hands it over. */
    private void backToMain(CheckoutNewActivity checkout) {
        shadowOf(main).receiveResult(checkout.getIntent(), shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        closeCheckout();
        idle();
    }

    private static android.database.Cursor tickets() {
        return DatabaseProvider.getDatabase().rawQuery("SELECT uid, totalAmount, refund, sentState, changeMoney FROM ticket", null);
    }

    @Test
    public void cashWithChangeFinishesTheSaleIntoTheDatabaseAndTheCloud() {
        scan("6901");
        scan("6902");
        CheckoutNewActivity checkout = openCheckout();
        tapPayMethod(checkout, 1);
        typeAmount(checkout, "10");
        assertEquals("1.50", text(checkout, R.id.change_tv));
        finish(checkout);
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());

        try (android.database.Cursor ticket = tickets()) {
            assertTrue(ticket.moveToFirst());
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
        idleUntil(() -> {
            try (android.database.Cursor ticket = tickets()) {
                return ticket.moveToFirst() && ticket.getInt(3) == 1;
            }
        });
        backToMain(checkout);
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
        Intent again = new Intent(main, CheckoutNewActivity.class);
        ActivityController<CheckoutNewActivity> second = Robolectric.buildActivity(CheckoutNewActivity.class, again).setup();
        assertTrue(second.get().isFinishing());
        assertFalse(first.isFinishing());
        ActivityController<CheckoutNewActivity> third = Robolectric.buildActivity(CheckoutNewActivity.class, again).setup();
        assertTrue(third.get().isFinishing());
        // Android ends a screen that finished while it was created.
        second.pause().stop().destroy();
        third.pause().stop().destroy();

        tapPayMethod(first, 1);
        typeAmount(first, "3.50");
        finish(first);
        backToMain(first);
        scan("6902");
        CheckoutNewActivity next = openCheckout();
        assertFalse(next.isFinishing());
        assertEquals("5.00", text(next, R.id.real_take_tv));
    }

    @Test
    public void anUnderpaidFinishIsRefused() {
        scan("6901");
        scan("6902");
        CheckoutNewActivity checkout = openCheckout();
        checkout.findViewById(R.id.combine_pay_ll).performClick();
        idle();
        tapPayMethod(checkout, 1);
        typeAmount(checkout, "5");
        assertEquals("3.50", text(checkout, R.id.real_take_tv));
        ActionGuard.reset();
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
}
