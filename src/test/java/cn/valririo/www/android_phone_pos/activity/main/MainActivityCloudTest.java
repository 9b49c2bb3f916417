package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
import app.dao.ProductDao;
import app.printer.config.AppConfig;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.SdkProduct;
import dao.NotificationDao;
import settings.PosSettings;

/**
 * The main screen, started as the app starts it, with what the store holds in the cloud (the
 * cloud API stand-in): its stocks and products, its changes, its configuration, its takeout
 * orders and the app upgrade on offer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityCloudTest {
    private CloudApiServer server;
    private ActivityController<MainActivity> controller;

    /** Starts the stand-in holding store, points the app's settings (and these) at it, starts the main screen. */
    private void start(JsonObject store, String settings) throws IOException {
        server = CloudApiServer.start(0, store);
        File file = File.createTempFile("pos", ".properties");
        try (FileWriter out = new FileWriter(file)) {
            out.write("serverUrl=" + server.baseUrl() + "\n" + settings);
        }
        System.setProperty("pos.settings", file.getPath());
        PosSettings.load(ManagerApp.getInstance());
        ApiConfig.init();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        System.clearProperty("pos.settings");
        AppConfig.mainProductShowType = 0;
        server.stop();
    }

    /** The main screen now open (a new configuration lays it out again). */
    private MainActivity main() {
        return controller.get();
    }

    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.yield();
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void stockSyncEndsWithTheMissingProductsStoredAndTheSyncStoresTheStoresChanges() throws IOException {
        SdkProduct water = new SdkProduct(9002);
        water.setName("Mineral water");
        water.setStock(BigDecimal.ZERO);
        ProductDao.getInstance().insertProduct(water, 0, false);
        start(CloudApiServer.readStore(), "updateStockOnMainEnter=true\n");

        String stockOk = ManagerApp.getInstance().getString(R.string.get_stock_ok);
        idleUntil(() -> stockOk.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new BigDecimal(5).compareTo(ProductDao.getInstance().findByUid(9002).getStock()));
        assertEquals("Butter croissant", ProductDao.getInstance().findByUid(9003).getName());

        // A minute on, the store's changes: its new product and its message, not another store's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        idleUntil(() -> ProductDao.getInstance().findByUid(9101) != null);
        assertEquals("Sparkling water", ProductDao.getInstance().findByUid(9101).getName());
        assertNull(ProductDao.getInstance().findByUid(9901));
        assertEquals(1, NotificationDao.getInstance().countUnread(NotificationDao.TYPE_MESSAGE));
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
    public void takeoutOrderOfTheStoreReachesTheTakeoutBar() throws IOException {
        JsonObject store = CloudApiServer.readStore();
        JsonObject order = store.getAsJsonArray("takeoutOrders").get(0).getAsJsonObject();
        order.addProperty("datetime", LocalDateTime.now().plusHours(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        start(store, "webOrderPrompt=true\n");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        idleUntil(() -> main().findViewById(R.id.takeout_ntf_ll).getVisibility() == View.VISIBLE);
        assertEquals(ManagerApp.getInstance().getString(R.string.takeout_notify, 1),
                ((TextView) main().findViewById(R.id.takeout_ntf_msg_tv)).getText().toString());
    }

    @Test
    public void upgradeOnOfferIsDownloadedAndHandedToTheInstaller() throws IOException {
        JsonObject store = CloudApiServer.readStore();
        store.getAsJsonObject("upgrades").getAsJsonObject("ANDROID_PHONE_POS_ELC").addProperty("expiredDateTime", "2999-01-01 00:00:00");
        start(store, "");

        idleUntil(() -> main().getSupportFragmentManager().findFragmentByTag(WarningDialogFragment.class.getSimpleName()) != null);
        DialogFragment offer = (DialogFragment) main().getSupportFragmentManager().findFragmentByTag(WarningDialogFragment.class.getSimpleName());
        offer.getDialog().findViewById(R.id.ok_btn).performClick();

        idleUntil(() -> shadowOf(main()).peekNextStartedActivity() != null);
        Intent install = shadowOf(main()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNotNull(ManagerApp.getInstance().getContentResolver().openInputStream(install.getData()));
    }
}
