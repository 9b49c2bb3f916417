package cn.valririo.www.android_phone_pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.internal.DebouncingOnClickListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiConfig;
import api.CloudApiServer;
import app.dao.DatabaseProvider;
import app.dao.ProductDao;
import app.dao.TicketDao;
import app.dao.TicketItemTable;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import settings.PosSettings;

/**
 * The self-service member pay: the store's configuration turns the main screen into the
 * self-checkout, a product goes into the cart from the tiles, the pay button opens the member pay
 * screen on 1065, the member card and password are typed on its keypad and checked against the
 * member found in the cloud, and the paid sale comes back to the main screen as a ticket, sent to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class HysCustomerPayActivityTest {
    private CloudApiServer server;
    private ActivityController<MainActivity> controller;
    private Intent payIntent;
    private HysCustomerPayActivity pay;

    @Before
    public void setUp() throws Exception {
        // ButterKnife's click debouncer is one static switch, turned on again by a task posted to
        // the clicked view; a click on a screen that closed before that task ran leaves it off.
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true);

        ContentValues drinks = new ContentValues();
        drinks.put("uid", 10L);
        drinks.put("parentUid", 0L);
        drinks.put("name", "Drinks");
        drinks.put("enable", 1);
        DatabaseProvider.getDatabase().insert("category", null, drinks);
        SdkCategory category = new SdkCategory();
        category.setUid(10);
        ProductDao.getInstance().insertProducts(new SdkProduct[]{new SdkProduct(1, category, null, null, "Cola", "6901",
                BigDecimal.ONE, new BigDecimal("3.50"), new BigDecimal(100), null, null, "cola", BigDecimal.ZERO,
                new BigDecimal("3.50"), null, 0, null, null, null, null, 1, 1, 0, null, 1,
                "2026-01-01 10:00:00", "2026-01-01 10:00:00")}, 0, true);

        // The store: self-checkout with member pay only; Alice's card has a password (and no
        // member discount), Bob's balance is empty, Carol's card expired.
        JsonObject store = CloudApiServer.readStore();
        JsonObject config = store.getAsJsonObject("configs").getAsJsonObject("1001");
        config.addProperty("mainProductShowType", 4);
        config.addProperty("hysPaymentDisabled", true);
        JsonArray customers = store.getAsJsonArray("customers");
        customers.get(0).getAsJsonObject().addProperty("password", "1234");
        customers.get(0).getAsJsonObject().addProperty("discount", 100);
        customers.get(2).getAsJsonObject().addProperty("enable", 1);
        customers.get(2).getAsJsonObject().addProperty("expiryDate", "2020-01-01 00:00:00");
        server = CloudApiServer.start(0, store);
        File file = File.createTempFile("pos", ".properties");
        try (FileWriter out = new FileWriter(file)) {
            out.write("serverUrl=" + server.baseUrl() + "\n");
        }
        System.setProperty("pos.settings", file.getPath());
        PosSettings.load(ManagerApp.getInstance());
        ApiConfig.init();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the store's config answer lays the main screen out again when it changes a switch or the currency sign
        idleUntil(() -> PosSettings.getString("storeConfig", null) != null);
        idleUntil(() -> main().findViewById(R.id.product_gv).getVisibility() == View.VISIBLE);
        // the store's changes (another product among them) come with the sync the main screen starts
        idleUntil(() -> ProductDao.getInstance().findByUid(9101) != null);

        GridView tiles = main().findViewById(R.id.product_gv);
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            View tile = tiles.getAdapter().getView(i, null, tiles);
            if ("Cola".equals(((TextView) tile.findViewById(R.id.product_name_tv)).getText().toString())) {
                tile.findViewById(R.id.product_add_iv).performClick();
            }
        }
        idle();
        ActionGuard.reset();
        main().findViewById(R.id.ll_checkout_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main()).getNextStartedActivityForResult();
        assertEquals(1065, started.requestCode);
        payIntent = started.intent;
        assertEquals(HysCustomerPayActivity.class.getName(), payIntent.getComponent().getClassName());
        pay = Robolectric.buildActivity(HysCustomerPayActivity.class, payIntent).setup().get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        System.clearProperty("pos.settings");
        AppConfig.mainProductShowType = 0;
        AppConfig.hysPaymentDisabled = false;
        AppState.session.reset();
        AppState.sellTickets.clear();
        ActionGuard.reset();
        server.stop();
    }

    /** The main screen now open (the store's configuration lays it out again). */
    private MainActivity main() {
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper until done holds, its clock going on only as real time does, at most 10 s. */
    private static void idleUntil(BooleanSupplier done) {
        long start = System.currentTimeMillis();
        long ran = 0;
        while (!done.getAsBoolean() && System.currentTimeMillis() < start + 10000) {
            long step = Math.max(0, Math.min(50, System.currentTimeMillis() - start - ran));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            ran += step;
            Thread.yield();
        }
        assertTrue(done.getAsBoolean());
    }

    private static final int[] KEYS = {R.id.key_zero, R.id.key_one, R.id.key_two, R.id.key_three, R.id.key_four,
            R.id.key_five, R.id.key_six, R.id.key_seven, R.id.key_eight, R.id.key_nine};

    /** A key of the pay screen (its clicks are debounced until the main looper runs). */
    private void press(int keyId) {
        pay.findViewById(keyId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the card number and the password on the screen's keypad and presses pay. */
    private void payWith(String card, String password) {
        pay.findViewById(R.id.hys_et).requestFocus();
        for (char digit : card.toCharArray()) {
            press(KEYS[digit - '0']);
        }
        pay.findViewById(R.id.hys_et_password).requestFocus();
        for (char digit : password.toCharArray()) {
            press(KEYS[digit - '0']);
        }
        press(R.id.key_pay);
    }

    private static String text(int resId) {
        return ManagerApp.getInstance().getString(resId);
    }

    @Test
    public void memberPaysTheCartFromTheSelfServicePayButton() {
        payWith("61230001", "1234");
        idleUntil(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        List<Ticket> tickets = TicketDao.getInstance().queryTicketList(null, null);
        assertEquals(1, tickets.size());
        Ticket ticket = tickets.get(0);
        assertEquals(7001, ticket.getSdkTicket().getSdkCustomer().getUid());
        assertEquals(2, (int) ticket.getSdkTicketpayments().get(0).getPayMethodCode());
        assertEquals(0, new BigDecimal("3.50").compareTo(ticket.getSdkTicketpayments().get(0).getAmount()));
        assertEquals(0, new BigDecimal("117.00").compareTo(ticket.getCustomerBalance()));
        assertEquals("Cola", TicketItemTable.getInstance().queryTicketItemsByWhere("ticketUid=?",
                new String[]{"" + ticket.getSdkTicket().getUid()}).get(0).getName());
        // the sale goes up to the cloud (ticket/upload) and is marked sent once the cloud has it
        String[] uid = {"" + ticket.getSdkTicket().getUid()};
        idleUntil(() -> {
            try (android.database.Cursor sent = DatabaseProvider.getDatabase().rawQuery("SELECT sentState FROM ticket WHERE uid=?", uid)) {
                return sent.moveToFirst() && sent.getInt(0) == 1;
            }
        });

        shadowOf(main()).receiveResult(payIntent, Activity.RESULT_OK, null);
        idle();
        assertEquals(text(R.string.customer_pay_success), ShadowToast.getTextOfLatestToast());
        assertTrue(AppState.session.sellingData.products.isEmpty());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheScreenStays() {
        payWith("61230001", "9999");
        idleUntil(() -> text(R.string.hys_customer_password_input_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertTrue(TicketDao.getInstance().queryTicketList(null, null).isEmpty());
    }

    @Test
    public void expiredCardIsRefused() {
        payWith("61230003", "0000");
        idleUntil(() -> text(R.string.customer_expired).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertTrue(TicketDao.getInstance().queryTicketList(null, null).isEmpty());
    }

    @Test
    public void insufficientBalanceEndsInPayFailOnTheMainScreen() {
        payWith("61230002", "0000");
        idleUntil(() -> pay.getSupportFragmentManager().findFragmentByTag(WarningDialogFragment.class.getSimpleName()) != null);
        idle();
        DialogFragment dialog = (DialogFragment) pay.getSupportFragmentManager().findFragmentByTag(WarningDialogFragment.class.getSimpleName());
        dialog.getDialog().findViewById(R.id.ok_btn).performClick();
        idle();
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        assertTrue(TicketDao.getInstance().queryTicketList(null, null).isEmpty());

        shadowOf(main()).receiveResult(payIntent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(text(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppState.session.sellingData.products.size());
    }
}
