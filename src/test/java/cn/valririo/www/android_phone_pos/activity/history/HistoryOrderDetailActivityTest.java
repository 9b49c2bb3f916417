/*
 * Checks the order history detail screen of a real sale. setUp starts a local CloudApiServer and a
 * NetworkPrinter, writes a temporary settings file, signs in and stores two products. It then
 * sells Cola 3.50 and Juice 5.00 through the main screen and the checkout. Each test opens the
 * detail screen for that ticket uid and drives it: viewing, refunding through
 * HistoryRefundActivity, reversing, reprinting, reusing, and completing a pay-app query or an
 * exception order. Results are read from the SQLite tables, the cart, the toast and the printer's
 * text. Helpers reset ActionGuard before each click and run the main looper until background work
 * has finished.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import api.ApiConfig;
import api.CloudApiServer;
import app.dao.DatabaseProvider;
import app.dao.ProductDao;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import checkout.CheckoutData;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopPayAmountInputActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;
import printer.NetworkPrinter;
import settings.PosSettings;

/**
 * The order history detail of a sale the checkout finished (Cola 3.50 and Juice 5.00, paid 10 in
 * cash), started by its intent ("uid"), as the order list of the larger program starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryOrderDetailActivityTest {
    /**
     * Both the cloud server and the printer run locally on free ports. tearDown stops them.
     */
    private CloudApiServer server;
    private NetworkPrinter printer;
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * Uid of the sale ticket that setUp sold. Each test opens the detail screen with it.
     */
    private long saleUid;
    /**
     * Set each time open() runs. Tests that reopen the screen destroy the previous controller
     * first.
     */
    private ActivityController<HistoryOrderDetailActivity> controller;
    /**
     * Cleared once the sale has finished, so tearDown only destroys a checkout that was left
     * running.
     */
    private ActivityController<CheckoutNewActivity> checkoutController;

    @Before
    public void setUp() throws IOException {
        server = CloudApiServer.start(0);
        printer = NetworkPrinter.start(0);
        // The settings file holds the server URL, the sign-in data and the shipped cashiers. It is
        // found through the pos.settings system property set below.
        File settings = File.createTempFile("pos", ".properties");
        try (FileWriter out = new FileWriter(settings)) {
            out.write("serverUrl=" + server.baseUrl() + "\naccount=s1\npassword=p\nuserId=1001\ncompany=Demo\ncashierUid=501\ncashierJobNumber=1001\n"
                    + api.CloudStandIn.shippedCashiers());
        }
        System.setProperty("pos.settings", settings.getPath());
        PosSettings.load(ManagerApp.getInstance());
        PosSettings.put("printerIpInfo", "127.0.0.1:" + printer.port());
        ApiConfig.init();
        SignIn.signIn();
        // Sets the checkout guide count before any checkout opens.
        PosSettings.setCheckoutGuideCnt(1);
        AppState.payMethods = new ArrayList<>();
        // Cash comes first: the checkout's pay method grid is clicked at position 0, and one test
        // later changes method 0.
        AppState.payMethods.add(payMethod(1, "Cash", false));
        AppState.payMethods.add(payMethod(3, "Card", false));
        AppState.payMethods.add(payMethod(2, "Stored value", false));
        AppState.payMethods.add(payMethod(11, "WeChat", true));
        ContentValues drinks = new ContentValues();
        // Category 10 is the one both products refer to in product().
        drinks.put("uid", 10L);
        drinks.put("parentUid", 0L);
        drinks.put("name", "Drinks");
        drinks.put("enable", 1);
        DatabaseProvider.getDatabase().insert("category", null, drinks);
        ProductDao.getInstance().insertProducts(new SdkProduct[]{product(1, "Cola", "6901", "3.50"), product(2, "Juice", "6902", "5.00")}, 0, true);
        // The main screen must exist before the sale, since scans and the checkout start from it.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        // the store's config answer lays the main screen out again when it changes a switch or the currency sign
        idleUntil(() -> PosSettings.getString("storeConfig", null) != null);
        main = mainController.get();
        // Runs the relayout triggered by the config answer before anything is scanned.
        idle();
        saleUid = sellThroughTheCheckout();
    }

    @After
    public void tearDown() throws IOException {
        if (controller != null) {
            // Destroys the screens that are still open, in reverse order of opening, the main
            // screen last.
            controller.pause().stop().destroy();
        }
        if (checkoutController != null) {
            checkoutController.pause().stop().destroy();
        }
        mainController.pause().stop().destroy();
        // CheckoutData, ActionGuard and AppConfig are static, so they are reset for the next test.
        CheckoutData.clear();
        ActionGuard.reset();
        AppConfig.queryOnlinePayBeforeFill = false;
        // Clears the system property so later tests do not load this test's settings file.
        System.clearProperty("pos.settings");
        server.stop();
        printer.close();
    }

    private static SdkCustomerPayMethod payMethod(int code, String name, boolean online) {
        SdkCustomerPayMethod method = new SdkCustomerPayMethod();
        method.setCode(code);
        method.setName(name);
        // The name is also used as the API name.
        method.setApiName(name);
        method.setOnlinePay(online);
        return method;
    }

    private static SdkProduct product(long uid, String name, String barcode, String price) {
        SdkCategory category = new SdkCategory();
        category.setUid(10);
        // The price is passed in two positions. The rest of the fields are fixed apart from the
        // category, name and barcode.
        return new SdkProduct(uid, category, null, null, name, barcode, BigDecimal.ONE, new BigDecimal(price),
                new BigDecimal(100), null, null, name.toLowerCase(), BigDecimal.ZERO, new BigDecimal(price), null, 0,
                null, null, null, null, 1, 1, 0, null, 1, "2026-01-01 10:00:00", "2026-01-01 10:00:00");
    }

    private static void idle() {
        // Advances the main looper's clock by 500 ms and runs what falls due, including delayed
        // posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void idleUntil(BooleanSupplier done) {
        // Gives up after 10 seconds of wall time and then fails at the assertion below.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Yields so that background threads, such as the ones talking to the local servers,
            // get to run between looper passes.
            Thread.yield();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int count(String sql, String... args) {
        try (Cursor cursor = DatabaseProvider.getDatabase().rawQuery(sql, args)) {
            // Returns the number of rows the query gives, not a value from them.
            return cursor.getCount();
        }
    }

    /** Scans Cola and Juice, checks them out paying 10 in cash, and gives the sale's ticket uid once the cloud has it. */
    private long sellThroughTheCheckout() {
        for (String code : new String[]{"6901", "6902"}) {
            // Each barcode reaches the main screen as an InputEvent on the bus, as a scan would.
            BusProvider.getInstance().post(new InputEvent(0, code));
            idle();
        }
        ActionGuard.reset();
        main.findViewById(R.id.checkout_tv).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Builds the checkout from the intent that the main screen started for a result.
        checkoutController = Robolectric.buildActivity(CheckoutNewActivity.class, started.intent).setup();
        CheckoutNewActivity checkout = checkoutController.get();
        idle();
        ActionGuard.reset();
        GridView grid = (GridView) checkout.findViewById(R.id.pay_method_gv);
        // Clicks a freshly built view for position 0, which is Cash.
        grid.getAdapter().getView(0, null, grid).performClick();
        idle();
        ShadowActivity.IntentForResult asked = shadowOf(checkout).getNextStartedActivityForResult();
        // The amount input screen is built from the intent the checkout started. Its result is
        // then handed back by hand.
        ActivityController<PopPayAmountInputActivity> input = Robolectric.buildActivity(PopPayAmountInputActivity.class, asked.intent).setup();
        ((TextView) input.get().findViewById(R.id.amount_tv)).setText("10");
        input.get().findViewById(R.id.key_ok).performClick();
        shadowOf(checkout).receiveResult(asked.intent, shadowOf(input.get()).getResultCode(), shadowOf(input.get()).getResultIntent());
        idle();
        ActionGuard.reset();
        checkout.findViewById(R.id.finish_btn2).performClick();
        idleUntil(checkout::isFinishing);
        // Waits until the sale's ticket row has sentState=1.
        idleUntil(() -> count("SELECT uid FROM ticket WHERE refund=0 AND sentState=1") == 1);
        // Returns the checkout's result to the main screen, as the system would.
        shadowOf(main).receiveResult(checkout.getIntent(), shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        checkoutController.pause().stop().destroy();
        checkoutController = null;
        idle();
        // Only one sale ticket exists at this point, so the first row with refund=0 is the sale.
        try (Cursor ticket = DatabaseProvider.getDatabase().rawQuery("SELECT uid FROM ticket WHERE refund=0", null)) {
            assertTrue(ticket.moveToFirst());
            return ticket.getLong(0);
        }
    }

    private HistoryOrderDetailActivity open() {
        // The detail screen reads the ticket uid from the "uid" extra.
        Intent intent = new Intent(ManagerApp.getInstance(), HistoryOrderDetailActivity.class).putExtra("uid", saleUid);
        controller = Robolectric.buildActivity(HistoryOrderDetailActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * Resets the guard, clicks, and then lets the looper run.
     */
    private static void tap(Activity activity, int id) {
        ActionGuard.reset();
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the button; the cashier on duty may not, so the shipped till's supervisor allows it. */
    private static void tapAllowed(HistoryOrderDetailActivity history, int id) {
        tap(history, id);
        // Authorises the action with the second shipped cashier.
        api.CloudStandIn.authorise(history, "1002", "2468");
    }

    /** Taps refund; once the cloud answered, the refund screen it started (request 57) comes up. */
    private HistoryRefundActivity refund(HistoryOrderDetailActivity history) {
        tapAllowed(history, R.id.refund_btn);
        idleUntil(() -> shadowOf(history).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(history).getNextStartedActivityForResult();
        assertEquals(57, started.requestCode);
        return Robolectric.buildActivity(HistoryRefundActivity.class, started.intent).setup().get();
    }

    /** Refunds the line at position (qty typed, or none: all of it). */
    private static void refundLine(HistoryRefundActivity refund, int position, String qty) {
        // The quantity is typed into the input field before the line is clicked.
        refund.inputEt.setText(qty);
        ListView lines = refund.listLs;
        // The position is also passed as the row id.
        lines.performItemClick(lines.getAdapter().getView(position, null, lines), position, position);
    }

    @Test
    public void theSaleShowsWithItsLinesAndPayments() {
        HistoryOrderDetailActivity history = open();
        assertEquals(ManagerApp.getInstance().getString(R.string.sale_receipt), text(history, R.id.title_tv));
        // One Cola and one Juice make 2.00.
        assertEquals("2.00", text(history, R.id.qty_tv));
        // Checked with endsWith so that a currency sign in front of the amount does not matter.
        // 3.50 + 5.00 = 8.50.
        assertTrue(text(history, R.id.total_amount_tv), text(history, R.id.total_amount_tv).endsWith("8.50"));
        ExpandableListView tickets = (ExpandableListView) history.findViewById(R.id.ticket_elv);
        assertEquals(1, tickets.getExpandableListAdapter().getGroupCount());
        assertEquals(2, tickets.getExpandableListAdapter().getChildrenCount(0));
        ListView payments = (ListView) history.findViewById(R.id.payment_lv);
        // Two rows: the cash paid and the change.
        assertEquals(2, payments.getAdapter().getCount());
        View cash = payments.getAdapter().getView(0, null, payments);
        assertEquals("Cash", ((TextView) cash.findViewById(R.id.name_tv)).getText().toString());
        assertEquals(0, new BigDecimal("10").compareTo(new BigDecimal(((TextView) cash.findViewById(R.id.amount_tv)).getText().toString())));
        View change = payments.getAdapter().getView(1, null, payments);
        // The change is 10 - 8.50 = 1.50.
        assertEquals(0, new BigDecimal("1.50").compareTo(new BigDecimal(((TextView) change.findViewById(R.id.amount_tv)).getText().toString())));
        assertTrue(history.findViewById(R.id.reverse_btn).isEnabled());
        assertTrue(history.findViewById(R.id.refund_btn).isEnabled());
    }

    @Test
    public void aLineIsRefundedThenTheWholeRestEachStoredAsARefundTicket() {
        HistoryOrderDetailActivity history = open();
        HistoryRefundActivity refund = refund(history);
        refundLine(refund, 0, "1");
        refund.findViewById(R.id.confirm_btn).performClick();
        idle();
        assertTrue(refund.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(refund).getResultCode());
        // The refund ticket points back to the sale through sellTicketUid.
        try (Cursor ticket = DatabaseProvider.getDatabase().rawQuery("SELECT totalAmount, uid FROM ticket WHERE refund=1 AND sellTicketUid=?", new String[]{String.valueOf(saleUid)})) {
            assertTrue(ticket.moveToFirst());
            // One Cola at 3.50.
            assertEquals(0, new BigDecimal("3.50").compareTo(new BigDecimal(ticket.getString(0))));
            assertEquals(1, count("SELECT uid FROM ticketitem WHERE ticketUid=? AND productUid=1 AND quantity=1", String.valueOf(ticket.getLong(1))));
        }
        shadowOf(history).receiveResult(refund.getIntent(), Activity.RESULT_OK, shadowOf(refund).getResultIntent());
        // An OK result from the refund screen ends the detail screen.
        assertTrue(history.isFinishing());
        controller.pause().stop().destroy();

        history = open();
        // After reopening, the sale and its refund show as two ticket groups.
        assertEquals(2, ((ExpandableListView) history.findViewById(R.id.ticket_elv)).getExpandableListAdapter().getGroupCount());
        refund = refund(history);
        // Only the Juice line is left to refund.
        assertEquals(1, refund.listLs.getAdapter().getCount());
        // Confirms without picking a line, which refunds the rest.
        refund.findViewById(R.id.confirm_btn).performClick();
        idle();
        assertTrue(refund.isFinishing());
        try (Cursor tickets = DatabaseProvider.getDatabase().rawQuery("SELECT totalAmount FROM ticket WHERE refund=1 ORDER BY id", null)) {
            assertEquals(2, tickets.getCount());
            tickets.moveToLast();
            // Ordered by id, the last refund ticket is the Juice line at 5.00.
            assertEquals(0, new BigDecimal("5.00").compareTo(new BigDecimal(tickets.getString(0))));
        }
    }

    @Test
    public void aRefundOfMoreThanWasSoldIsRefused() {
        HistoryRefundActivity refund = refund(open());
        // Asks for 2 Cola when only 1 was sold.
        refundLine(refund, 0, "2");
        // The toast names the product and the quantity sold, 1.
        assertEquals(ManagerApp.getInstance().getString(R.string.history_refund_more_than_sold, "Cola", "1"), ShadowToast.getTextOfLatestToast());
        refund.findViewById(R.id.confirm_btn).performClick();
        idle();
        assertTrue(refund.isFinishing());
        try (Cursor ticket = DatabaseProvider.getDatabase().rawQuery("SELECT totalAmount FROM ticket WHERE refund=1", null)) {
            assertTrue(ticket.moveToFirst());
            // The refused line was not taken, so the confirm refunded the whole 8.50 sale.
            assertEquals(0, new BigDecimal("8.50").compareTo(new BigDecimal(ticket.getString(0))));
        }
    }

    @Test
    public void reverseKeepsTheSaleReversedPrintsItAndSellsItAgain() throws InterruptedException {
        HistoryOrderDetailActivity history = open();
        tapAllowed(history, R.id.reverse_btn);
        idleUntil(() -> history.getSupportFragmentManager().findFragmentByTag("ReverseTicketDialogFragment") != null);
        DialogFragment dialog = (DialogFragment) history.getSupportFragmentManager().findFragmentByTag("ReverseTicketDialogFragment");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleUntil(history::isFinishing);
        // The screen ends with result code 1, the same code reuse gives.
        assertEquals(1, shadowOf(history).getResultCode());
        assertEquals(1, count("SELECT uid FROM ticket WHERE uid=? AND reversed=1", String.valueOf(saleUid)));
        // Both lines are back in the cart to sell again.
        assertEquals(2, AppState.session.sellingData.products.size());
        // Waits up to 10 s for the reversed-sale receipt title in the printer's text. The
        // printer's text is shown if the wait fails.
        assertTrue(printer.text(), printer.waitFor(ManagerApp.getInstance().getString(R.string.del_sale_receipt), 10000));
        controller.pause().stop().destroy();

        HistoryOrderDetailActivity again = open();
        // A plain tap with no authorisation: the reverse is refused because the sale is already
        // reversed.
        tap(again, R.id.reverse_btn);
        idleUntil(() -> ManagerApp.getInstance().getString(R.string.reversed_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aReverseTheTerminalConfirmsEndsThePage() {
        HistoryOrderDetailActivity history = open();
        // Delivers the terminal's result straight to onActivityResult. Request 16841 is the same
        // code the query button starts in
        // aPaymentThePayAppConfirmsCountsTheSaleIntoTheCashiersShift.
        history.onActivityResult(16841, Activity.RESULT_OK, new Intent().putExtra("operation", 16843));
        idleUntil(history::isFinishing);
        // The ticket is marked reversed.
        assertEquals(1, count("SELECT uid FROM ticket WHERE uid=? AND reversed=1", String.valueOf(saleUid)));
    }

    @Test
    public void reprintPrintsTheSaleReceiptAgain() throws InterruptedException {
        HistoryOrderDetailActivity history = open();
        tapAllowed(history, R.id.print_btn);
        // The sale receipt marked as printed again (the checkout printed it first).
        String sn = history.ticket.getSdkTicket().getSn();
        assertTrue(printer.text(), printer.waitFor("Add print receip", 10000));
        // Searches only the text after the reprint marker, so a match in the first print does not
        // count.
        assertTrue(printer.text(), printer.text().substring(printer.text().indexOf("Add print receip")).contains("No: " + sn));
    }

    @Test
    public void reuseBringsTheSalesLinesIntoTheCart() {
        // setUp's sale left the cart empty.
        assertTrue(AppState.session.sellingData.products.isEmpty());
        HistoryOrderDetailActivity history = open();
        tap(history, R.id.reuse_btn);
        assertTrue(history.isFinishing());
        assertEquals(1, shadowOf(history).getResultCode());
        // Reuse puts the sale's two lines, Cola and Juice, back into the cart.
        assertEquals(2, AppState.session.sellingData.products.size());
    }

    @Test
    public void aPaymentThePayAppConfirmsCountsTheSaleIntoTheCashiersShift() {
        ContentValues unconfirmed = new ContentValues();
        unconfirmed.put("sentState", 10);
        // Sets the sale's sentState to 10 before the screen opens.
        DatabaseProvider.getDatabase().update("ticket", unconfirmed, "uid=?", new String[]{String.valueOf(saleUid)});
        HistoryOrderDetailActivity history = open();
        tap(history, R.id.query_btn);
        ShadowActivity.IntentForResult asked = shadowOf(history).getNextStartedActivityForResult();
        // The query button starts the pay screen with request 16841.
        assertEquals(16841, asked.requestCode);
        PayResultData paid = new PayResultData();
        SdkThirdPartyPayment payment = new SdkThirdPartyPayment();
        payment.setSn("T88");
        // The pay app answers with one third-party payment whose serial is T88.
        paid.setSdkThirdPartyPayments(java.util.Collections.singletonList(payment));
        // The result carries operation 16844 together with the payment data.
        shadowOf(history).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("operation", 16844).putExtra("payResultData", paid));
        idle();
        // the shift so far, with this sale, is kept on the cashier's open handover row
        assertEquals(1, count("SELECT id FROM handover WHERE action=0 AND oddNum=?", String.valueOf(AppState.cashierData.getOddNum())));
    }

    @Test
    public void anExceptionOrdersOnlinePaymentIsQueriedInTheCloudBeforeItIsFilled() {
        // The sale's pay method is an online one whose answer never came: the ticket waits as an exception order.
        AppState.payMethods.get(0).setOnlinePay(true);
        AppConfig.queryOnlinePayBeforeFill = true;
        ContentValues exception = new ContentValues();
        exception.put("sentState", 15);
        // Sets sentState to 15, so the ticket opens as an exception order.
        DatabaseProvider.getDatabase().update("ticket", exception, "uid=?", new String[]{String.valueOf(saleUid)});
        HistoryOrderDetailActivity history = open();
        assertEquals(View.VISIBLE, history.findViewById(R.id.exception_ll).getVisibility());

        // The fill tap first queries the cloud, because queryOnlinePayBeforeFill is on.
        tap(history, R.id.fill_order_btn);
        // The ticket ends with sentState=1.
        idleUntil(() -> count("SELECT uid FROM ticket WHERE uid=? AND sentState=1", String.valueOf(saleUid)) == 1);
        try (Cursor ticket = DatabaseProvider.getDatabase().rawQuery("SELECT remark, sn FROM ticket WHERE uid=?", new String[]{String.valueOf(saleUid)})) {
            assertTrue(ticket.moveToFirst());
            // The remark holds the ticket's sn followed by "-1". The remark is shown if the check
            // fails.
            assertTrue(ticket.getString(0), ticket.getString(0).contains(ticket.getString(1) + "-1"));
        }
        assertEquals(View.VISIBLE, history.findViewById(R.id.operate_ll).getVisibility());
        // After filling, the screen stays open and shows the usual operations again.
        assertFalse(history.isFinishing());
    }
}
