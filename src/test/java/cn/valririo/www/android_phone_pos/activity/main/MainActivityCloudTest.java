/*
 * Starts MainActivity against a local CloudApiServer loaded with a given store JSON, and checks
 * what the screen and the database hold once the cloud's answers arrive. Each test edits the store
 * from CloudApiServer.readStore and then calls start, which also waits for the store config to be
 * saved. The tests wait on conditions with idleUntil, not on fixed delays. main reads the
 * controller's activity on each call, so a test never keeps a screen that a new configuration has
 * replaced. tearDown resets the shared static state and stops the server.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;

import org.junit.After;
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
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;

import api.ApiConfig;
import api.CloudApiServer;
import app.dao.DatabaseProvider;
import app.dao.ProductDao;
import app.pendingorder.PendingOrderDao;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import checkout.CheckoutState;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopPayAmountInputActivity;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;
import dao.NotificationDao;
import settings.PosSettings;

/**
 * The main screen, started as the app starts it, with what the store holds in the cloud (the
 * cloud API stand-in): its stocks and products, its changes, its configuration, its takeout
 * orders, the app upgrade on offer, and its tables, at which a sale is hung.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityCloudTest {
    private CloudApiServer server;
    private ActivityController<MainActivity> controller;

    /** Starts the stand-in holding store, points the app's settings (and these) at it, starts the main screen. */
    private void start(JsonObject store, String settings) throws IOException {
        // The server starts first so that its baseUrl can head the settings file; the extra
        // settings lines follow the serverUrl line.
        server = CloudApiServer.start(0, store);
        File file = File.createTempFile("pos", ".properties");
        try (FileWriter out = new FileWriter(file)) {
            out.write("serverUrl=" + server.baseUrl() + "\n" + settings);
        }
        // Set before PosSettings.load and ApiConfig.init, and cleared in tearDown.
        System.setProperty("pos.settings", file.getPath());
        PosSettings.load(ManagerApp.getInstance());
        ApiConfig.init();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the store's config answer lays the main screen out again when it changes a switch or the currency sign
        idleUntil(() -> PosSettings.getString("storeConfig", null) != null);
    }

    @After
    public void tearDown() {
        // The screen is destroyed before the server stops. The statics reset below are shared by
        // every test in the run.
        controller.pause().stop().destroy();
        System.clearProperty("pos.settings");
        AppConfig.mainProductShowType = 0;
        AppState.restaurantAreas = null;
        AppState.hangList.clear();
        AppState.sellTickets.clear();
        AppState.session = new CheckoutState();
        ActionGuard.reset();
        server.stop();
    }

    /** The main screen now open (a new configuration lays it out again). */
    private MainActivity main() {
        return controller.get();
    }

    /** Runs the main looper until done holds, its clock going on only as real time does (the polls stay a minute apart), at most 10 s. */
    private static void idleUntil(BooleanSupplier done) {
        long start = System.currentTimeMillis();
        long ran = 0;
        do {
            // Each step is the real time not yet run, capped at 50 ms and never negative. For
            // example, after 120 ms of real time with 100 ms already run, the step is 20 ms.
            long step = Math.max(0, Math.min(50, System.currentTimeMillis() - start - ran));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            ran += step;
            Thread.yield();
        } while (!done.getAsBoolean() && System.currentTimeMillis() < start + 10000);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void stockSyncEndsWithTheMissingProductsStoredAndTheSyncStoresTheStoresChanges() throws IOException {
        // Product 9002 is stored with stock 0, so the stock sync must raise it to 5. Product 9003
        // is not stored, so the sync must add it by name.
        SdkProduct water = new SdkProduct(9002);
        water.setName("Mineral water");
        water.setStock(BigDecimal.ZERO);
        ProductDao.getInstance().insertProduct(water, 0, false);
        JsonObject store = CloudApiServer.readStore();
        // The change added to the store's list is for user 1001 and carries notification 302 of
        // type 1, which must end up saved.
        store.getAsJsonArray("changes").add(com.google.gson.JsonParser.parseString("{\"id\": 99, \"userId\": 1001, \"notification\":"
                + " {\"uid\": 302, \"type\": 1, \"title\": \"Holiday hours\", \"createdDatetime\": \"2026-12-02 09:00:00\"}}"));
        start(store, "updateStockOnMainEnter=true\n");

        String stockOk = ManagerApp.getInstance().getString(R.string.get_stock_ok);
        // The get_stock_ok toast marks the end of the stock sync.
        idleUntil(() -> stockOk.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new BigDecimal(5).compareTo(ProductDao.getInstance().findByUid(9002).getStock()));
        assertEquals("Butter croissant", ProductDao.getInstance().findByUid(9003).getName());

        // The store's changes, synced as the main screen starts: its new product, its message and its notice, not another store's.
        idleUntil(() -> ProductDao.getInstance().findByUid(9101) != null);
        assertEquals("Sparkling water", ProductDao.getInstance().findByUid(9101).getName());
        assertNull(ProductDao.getInstance().findByUid(9901));
        assertEquals(1, NotificationDao.getInstance().countUnread(NotificationDao.TYPE_MESSAGE));
        assertEquals(1, NotificationDao.getInstance().countUnread(NotificationDao.TYPE_NOTICE));

        // A sale is hung at one of the store's tables that the changes brought.
        BusProvider.getInstance().post(new InputEvent(0, "6900000091011"));
        idleUntil(() -> !AppState.session.sellingData.products.isEmpty());
        // With a line on the sale, the hang button opens the table picker. The second row is
        // picked and its result code is passed back with no data.
        main().findViewById(R.id.hang_tv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main()).getNextStartedActivityForResult();
        HangTableActivity tables = Robolectric.buildActivity(HangTableActivity.class, pick.intent).setup().get();
        shadowOf((ListView) tables.findViewById(R.id.table_ls)).performItemClick(1);
        shadowOf(main()).receiveResult(pick.intent, shadowOf(tables).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second tap asks in a warning dialog. Its confirm button hangs the sale, which
        // empties the lines and stores a pending order at table 32.
        main().findViewById(R.id.hang_tv).performClick();
        idleUntil(() -> main().getSupportFragmentManager().findFragmentByTag(WarningDialogFragment.class.getSimpleName()) != null);
        ActionGuard.reset();
        ((DialogFragment) main().getSupportFragmentManager().findFragmentByTag(WarningDialogFragment.class.getSimpleName()))
                .getDialog().findViewById(R.id.confirm_btn).performClick();
        assertTrue(AppState.session.sellingData.products.isEmpty());
        assertEquals(32, PendingOrderDao.getInstance().queryOrders(null, null).get(0).getTableUid());

        // The next sale is paid in cash, one of the store's pay methods that the changes brought.
        BusProvider.getInstance().post(new InputEvent(0, "6900000091011"));
        idleUntil(() -> !AppState.session.sellingData.products.isEmpty());
        ActionGuard.reset();
        main().findViewById(R.id.checkout_tv).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(main()).getNextStartedActivityForResult();
        ActivityController<CheckoutNewActivity> checkout = Robolectric.buildActivity(CheckoutNewActivity.class, pay.intent).setup();
        GridView methods = checkout.get().findViewById(R.id.pay_method_gv);
        // Clicks the view of each pay method whose code is 1. That click starts the amount pop-up,
        // which is taken next from the checkout screen.
        for (int i = 0; i < methods.getAdapter().getCount(); i++) {
            if (((SdkCustomerPayMethod) methods.getAdapter().getItem(i)).getCode() == 1) {
                methods.getAdapter().getView(i, null, methods).performClick();
            }
        }
        ShadowActivity.IntentForResult cash = shadowOf(checkout.get()).getNextStartedActivityForResult();
        PopPayAmountInputActivity amount = Robolectric.buildActivity(PopPayAmountInputActivity.class, cash.intent).setup().get();
        ((TextView) amount.findViewById(R.id.amount_tv)).setText("2.50");
        amount.findViewById(R.id.key_ok).performClick();
        shadowOf(checkout.get()).receiveResult(cash.intent, shadowOf(amount).getResultCode(), shadowOf(amount).getResultIntent());
        ActionGuard.reset();
        // finish_btn2 ends the sale. The test waits until the checkout screen is finishing and
        // tears it down before reading the payment table.
        checkout.get().findViewById(R.id.finish_btn2).performClick();
        idleUntil(checkout.get()::isFinishing);
        checkout.pause().stop().destroy();
        // The first payment row must carry method code 1 and an amount equal to 2.50; the amount
        // is read as text and compared as BigDecimal.
        try (Cursor payment = DatabaseProvider.getDatabase().rawQuery("SELECT payMethodCode, amount FROM payment", null)) {
            assertTrue(payment.moveToFirst());
            assertEquals(1, payment.getInt(0));
            assertEquals(0, new BigDecimal("2.50").compareTo(new BigDecimal(payment.getString(1))));
        }
    }

    @Test
    public void storeConfigurationTurnsOnTheSelfServiceDisplay() throws IOException {
        JsonObject store = CloudApiServer.readStore();
        store.getAsJsonObject("configs").getAsJsonObject("1001").addProperty("mainProductShowType", 4);
        start(store, "");

        idleUntil(() -> main().findViewById(R.id.hys_title_bar).getVisibility() == View.VISIBLE);
        assertEquals(4, AppConfig.mainProductShowType);
        assertEquals(View.GONE, main().findViewById(R.id.ctg_ll).getVisibility());
    }

    @Test
    public void theStoresCurrencySignShowsOnTheMainScreenFromTheFirstStart() throws IOException {
        start(CloudApiServer.readStore(), "");

        // Passes once the amount sign reads HK$, taken from the store's data; otherwise idleUntil
        // fails after 10 s.
        idleUntil(() -> "HK$".equals(((TextView) main().findViewById(R.id.amount_symbol_tv)).getText().toString()));
    }

    @Test
    public void takeoutOrderOfTheStoreReachesTheTakeoutBar() throws IOException {
        JsonObject store = CloudApiServer.readStore();
        JsonObject order = store.getAsJsonArray("takeoutOrders").get(0).getAsJsonObject();
        // The first takeout order is moved to an hour after now, in the yyyy-MM-dd HH:mm:ss form
        // the store data uses, and start switches webOrderPrompt on.
        order.addProperty("datetime", LocalDateTime.now().plusHours(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        start(store, "webOrderPrompt=true\n");

        // Moves the looper clock 31 s ahead at once, so work scheduled within that span runs; then
        // waits in real time for the takeout bar to show one order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        idleUntil(() -> main().findViewById(R.id.takeout_ntf_ll).getVisibility() == View.VISIBLE);
        assertEquals(ManagerApp.getInstance().getString(R.string.takeout_notify, 1),
                ((TextView) main().findViewById(R.id.takeout_ntf_msg_tv)).getText().toString());
    }

    @Test
    public void upgradeOnOfferIsDownloadedAndHandedToTheInstaller() throws IOException {
        JsonObject store = CloudApiServer.readStore();
        // The offer's expiry is pushed far ahead so that the upgrade is still on offer when the
        // main screen asks.
        store.getAsJsonObject("upgrades").getAsJsonObject("ANDROID_PHONE_POS_ELC").addProperty("expiredDateTime", "2999-01-01 00:00:00");
        // a till that started before, in the store's currency: the config answer does not lay the screen out again under the offer
        app.printer.config.CurrencyConfig.symbol = "HK$";
        start(store, "");

        // The offer appears as a WarningDialogFragment, and its OK button starts the download.
        idleUntil(() -> main().getSupportFragmentManager().findFragmentByTag(WarningDialogFragment.class.getSimpleName()) != null);
        DialogFragment offer = (DialogFragment) main().getSupportFragmentManager().findFragmentByTag(WarningDialogFragment.class.getSimpleName());
        offer.getDialog().findViewById(R.id.ok_btn).performClick();

        // Waits until an activity has been started, then checks that it is a VIEW of a content
        // URI, typed as an Android package, that the content resolver can open.
        idleUntil(() -> shadowOf(main()).peekNextStartedActivity() != null);
        Intent install = shadowOf(main()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNotNull(ManagerApp.getInstance().getContentResolver().openInputStream(install.getData()));
        // the download's progress dialog said where the upgrade goes
        assertEquals(main().getString(R.string.app_upgrade, cn.valririo.www.util.ActionGuard.getDownloadDir()),
                shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void anUnreadStoreMessageRingsAtTheFirstPoll() throws Exception {
        // Message 300 is saved before start, so it is already stored when the first poll runs.
        cn.leapad.valririo.sync.entity.SyncNotification message = new cn.leapad.valririo.sync.entity.SyncNotification();
        message.setUid(300);
        message.setTitle("Delivery at noon");
        NotificationDao.getInstance().save(message);
        start(CloudApiServer.readStore(), "notifyIntervalValue=1\n");

        // soundPool is private to MainActivity, so it is read by reflection on each check, from
        // whatever screen main returns.
        java.lang.reflect.Field pool = MainActivity.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        idleUntil(() -> {
            try {
                return shadowOf((android.media.SoundPool) pool.get(main())).wasResourcePlayed(R.raw.dingdong);
            } catch (IllegalAccessException e) {
                // The access failure becomes an AssertionError so the lambda throws no checked
                // exception.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void anUpgradeWhoseDownloadBreaksOffLetsTheTillGoOn() throws IOException {
        JsonObject store = CloudApiServer.readStore();
        store.getAsJsonObject("upgrades").getAsJsonObject("ANDROID_PHONE_POS_ELC").addProperty("expiredDateTime", "2999-01-01 00:00:00");
        app.printer.config.CurrencyConfig.symbol = "HK$";
        start(store, "");

        idleUntil(() -> main().getSupportFragmentManager().findFragmentByTag(WarningDialogFragment.class.getSimpleName()) != null);
        // the package is withdrawn before it is fetched: the download gets no file
        store.getAsJsonObject("upgrades").remove("ANDROID_PHONE_POS_ELC");
        DialogFragment offer = (DialogFragment) main().getSupportFragmentManager().findFragmentByTag(WarningDialogFragment.class.getSimpleName());
        offer.getDialog().findViewById(R.id.ok_btn).performClick();

        // The download's progress dialog must have been shown and then closed, and no install
        // screen may have been started.
        idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main()).peekNextStartedActivity());
    }
}
