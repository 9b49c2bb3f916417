package cn.valririo.www.android_phone_pos.activity.checkout.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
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
import app.dao.PaymethodMergeSettingHolder;
import app.dao.ProductDao;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import app.printer.config.PrintQueue;
import checkout.CheckoutData;
import checkout.CheckoutState;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopPayAmountInputActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.util.JsonUtils;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;
import settings.PosSettings;

/**
 * A sale checked out as the main screen does it (the cart's checkout, request 15), against the
 * cloud stand-in holding the given store; the other screens the checkout opens are started here
 * with the intents it gave, and their results handed back as Android would.
 */
final class CheckoutRun {
    final CloudApiServer server;
    private final ActivityController<MainActivity> mainController;
    MainActivity main;
    private ActivityController<CheckoutNewActivity> controller;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** The store of cloud-store.json with more pay methods (the cloud sync brings them), the settings given besides the store's account. */
    CheckoutRun(JsonObject store, String moreSettings, SdkCustomerPayMethod... payMethods) throws IOException {
        reset();
        JsonArray changes = store.has("changes") ? store.getAsJsonArray("changes") : new JsonArray();
        long changeId = 1000;
        for (SdkCustomerPayMethod method : payMethods) {
            JsonObject change = new JsonObject();
            change.addProperty("id", changeId++);
            change.addProperty("userId", 1001);
            change.add("payMethod", JsonUtils.getGson().toJsonTree(method));
            changes.add(change);
        }
        store.add("changes", changes);
        server = CloudApiServer.start(0, store);
        File settings = File.createTempFile("pos", ".properties");
        try (FileWriter out = new FileWriter(settings)) {
            out.write("serverUrl=" + server.baseUrl() + "\naccount=s1\npassword=p\nuserId=1001\ncompany=Demo\ncashierUid=501\ncashierJobNumber=1001\n" + moreSettings);
        }
        System.setProperty("pos.settings", settings.getPath());
        PosSettings.load(ManagerApp.getInstance());
        // a till started before, in the store's currency (the first start lays the main screen out again for it)
        app.printer.config.CurrencyConfig.symbol = store.getAsJsonObject("configs").getAsJsonObject("1001").get("currencySymbol").getAsString();
        ApiConfig.init();
        SignIn.signIn();
        PosSettings.setCheckoutGuideCnt(1);
        ContentValues drinks = new ContentValues();
        drinks.put("uid", 10L);
        drinks.put("parentUid", 0L);
        drinks.put("name", "Drinks");
        drinks.put("enable", 1);
        DatabaseProvider.getDatabase().insert("category", null, drinks);
        ProductDao.getInstance().insertProducts(new SdkProduct[]{product(1, "Cola", "6901", "3.50"), product(2, "Juice", "6902", "5.00")}, 0, true);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // the store's pay methods come with the cloud sync the main screen starts
        idleUntil(() -> AppState.payMethods != null && AppState.payMethods.containsAll(java.util.Arrays.asList(payMethods))
                && PosSettings.getString("storeConfig", null) != null);
        // the store's config answer lays the main screen out again when a switch changed
        main = mainController.get();
        // The cloud's next syncs, a minute apart, are left out of these sales: their message news
        // (RefreshEvent 42) would reach the checkout as a coupon's return whenever the test's clock passes one;
        // nor the one the screen laid out again starts, if still under way.
        sync.SyncManager.getInstance().stop();
        ManagerApp.getRequestQueue().cancelAll("SyncManager-sync");
    }

    static JsonObject store() throws IOException {
        return CloudApiServer.readStore();
    }

    void close() {
        try {
            if (controller != null) {
                end(controller);
            }
            for (ActivityController<? extends Activity> screen : screens) {
                end(screen);
            }
        } finally {
            mainController.pause().stop().destroy();
            reset();
            server.stop();
        }
    }

    /** The till's state a checkout leaves (this one's or one that ended badly before it). */
    private static void reset() {
        cn.valririo.www.android_phone_pos.base.BaseActivity.activityStack.clear();
        CheckoutState.checkingOut = false;
        pay.PayGuard.reset();
        AppState.hangList.clear();
        CheckoutData.clear();
        ActionGuard.reset();
        PaymethodMergeSettingHolder.getInstance().setSetting(null);
        AppState.session = new CheckoutState();
        AppState.payMethods = null;
        AppState.sellTickets.clear();
        AppConfig.travelEnabled = false;
        AppConfig.adyenConfig = "";
        constant.BuildFlags.HAS_THIRD_PARTY_PAY = false;
        cn.valririo.www.wxfacepay.WxApiHelper.presentFace(null);
        while (PrintQueue.instance.take() != null) {
        }
        System.clearProperty("pos.settings");
    }

    private static void end(ActivityController<? extends Activity> screen) {
        try {
            if (!screen.get().isFinishing()) {
                screen.get().finish();
            }
        } finally {
            screen.pause().stop().destroy();
        }
    }

    static SdkCustomerPayMethod payMethod(int code, String name, boolean online) {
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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Runs the main looper until done holds, at most 10 s of real time; its clock goes on by as
     * much as real time does (a pay screen asks again after a pause), so the cloud's next sync, a
     * minute on, never comes in between.
     */
    static void idleUntil(BooleanSupplier done) {
        long start = System.currentTimeMillis();
        long end = start + 10000;
        long ran = 0;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            long step = Math.min(50, System.currentTimeMillis() - start - ran);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, step)));
            ran += Math.max(0, step);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** A code scanned on the main screen. */
    void scan(String code) {
        BusProvider.getInstance().post(new InputEvent(0, code));
        idle();
    }

    /** Taps the main screen's checkout and starts the checkout it asked for (the one before, finished, going away first). */
    CheckoutNewActivity openCheckout() {
        return openCheckout(() -> { });
    }

    /** The same, with what changes on the till between the main screen's tap and the checkout's start. */
    CheckoutNewActivity openCheckout(Runnable meanwhile) {
        backToMain();
        ActionGuard.reset();
        main.findViewById(R.id.checkout_tv).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(15, started.requestCode);
        meanwhile.run();
        controller = Robolectric.buildActivity(CheckoutNewActivity.class, started.intent).setup();
        sync.SyncManager.getInstance().stop();
        idle();
        return controller.get();
    }

    /** The checkout that ended goes away, its result handed to the main screen as Android does. */
    void backToMain() {
        if (controller != null) {
            CheckoutNewActivity left = controller.get();
            shadowOf(main).receiveResult(left.getIntent(), shadowOf(left).getResultCode(), shadowOf(left).getResultIntent());
            ActivityController<CheckoutNewActivity> ended = controller;
            controller = null;
            end(ended);
            idle();
        }
    }

    /** The checkout goes to the background and comes back (another screen was over it). */
    void pauseAndResumeCheckout() {
        controller.pause().resume();
        idle();
    }

    /** Taps the pay method's tile on the checkout's pay-method grid. */
    void tapPayMethod(CheckoutNewActivity checkout, int code) {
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

    /** The next screen the activity started for a result, with that request code. */
    static ShadowActivity.IntentForResult asked(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** Starts the screen the checkout asked for on that request code. */
    <T extends Activity> T open(Activity opener, int requestCode, Class<T> screen) {
        ShadowActivity.IntentForResult started = asked(opener, requestCode);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        ActivityController<T> built = Robolectric.buildActivity(screen, started.intent).setup();
        screens.add(built);
        idle();
        return built.get();
    }

    /** The finished screen's result goes back to its opener (on the request it was opened with). */
    static void handBack(Activity opener, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(opener).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Pays the amount in cash: the cash tile, the amount tendered typed on the amount screen (275). */
    void payCash(CheckoutNewActivity checkout, String amount) {
        tapPayMethod(checkout, 1);
        PopPayAmountInputActivity input = open(checkout, 275, PopPayAmountInputActivity.class);
        ((android.widget.TextView) input.findViewById(R.id.amount_tv)).setText(amount);
        input.findViewById(R.id.key_ok).performClick();
        handBack(checkout, input);
    }

    /** The sale's customer (as the customer screen leaves it on the sale). */
    static void saleCustomer(long uid, String name) {
        cn.valririo.www.vo.SdkCustomer customer = new cn.valririo.www.vo.SdkCustomer(uid);
        customer.setName(name);
        customer.setTel("6123" + uid);
        customer.setMoney(BigDecimal.ZERO);
        customer.setPoint(BigDecimal.ZERO);
        AppState.session.sellingData.customer = customer;
    }

    /** Taps a row of a plain list screen. */
    static void tapRow(cn.valririo.www.android_phone_pos.base.PlainListActivity screen, int row) {
        screen.listLs.performItemClick(screen.listLs.getAdapter().getView(row, null, screen.listLs), row, row);
        idle();
    }

    /** Taps the finish button shown once the amount is paid. */
    static void tapFinish(CheckoutNewActivity checkout) {
        ActionGuard.reset();
        checkout.findViewById(R.id.finish_btn2).performClick();
        idle();
    }

    /** The payments saved: "code amount" each. */
    static List<String> payments() {
        List<String> found = new ArrayList<>();
        try (Cursor payments = DatabaseProvider.getDatabase().rawQuery("SELECT payMethodCode, amount FROM payment", null)) {
            while (payments.moveToNext()) {
                found.add(payments.getInt(0) + " " + new BigDecimal(payments.getString(1)).setScale(2));
            }
        }
        return found;
    }

    static int tickets() {
        try (Cursor ticket = DatabaseProvider.getDatabase().rawQuery("SELECT uid FROM ticket", null)) {
            return ticket.getCount();
        }
    }

    /** What the cloud answers to a body posted at path, as another client would ask it. */
    JsonObject post(String path, String body) throws IOException {
        return api.CloudStandIn.post(server, path, body);
    }
}
