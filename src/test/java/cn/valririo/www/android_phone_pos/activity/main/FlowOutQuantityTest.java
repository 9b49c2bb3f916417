/*
 * Drives the phone till's main screen through a whole flow-out under Robolectric, against a local
 * CloudApiServer and a database seeded with one product: Cola, uid 1, stock 100, in category 10.
 * setUp writes a temporary settings file, loads it, signs in and starts MainActivity. Each test
 * then runs enterFlowOut, scans the product and answers every screen the main screen opens for a
 * result. The helpers opened, answer and pick share the field opened, so each answer hands back
 * the result of the screen that opened last took. tearDown resets the static state the tests
 * change.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.view.KeyEvent;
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

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.Duration;

import api.ApiConfig;
import api.CloudApiServer;
import app.dao.DatabaseProvider;
import app.dao.ProductDao;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import checkout.CheckoutState;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.loginout.SignIn;
import cn.valririo.www.android_phone_pos.activity.product.FlowOutConfirmActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowOutTypeSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckWithStockActivity;
import cn.valririo.www.android_phone_pos.base.PlainListActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import settings.PosSettings;
import store.BrotherUserCache;

/**
 * The flow out, entered from the menu: its target store picked from the chain's stores (cloud
 * stand-in), a product's flow-out quantity from the quantity pop-up with stock, the confirm.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowOutQuantityTest {
    private CloudApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Set by opened and read by answer, so opened must run before each answer.
     */
    private ShadowActivity.IntentForResult opened;

    @Before
    public void setUp() throws IOException {
        server = CloudApiServer.start(0);
        File settings = File.createTempFile("pos", ".properties");
        try (FileWriter out = new FileWriter(settings)) {
            // Points the app at the local server and carries the account, user 1001 and the
            // company name, which later shows before the arrow in the flow-out banner.
            out.write("serverUrl=" + server.baseUrl() + "\naccount=s1\npassword=p\nuserId=1001\ncompany=Demo Store\ncashierJobNumber=1001\n");
        }
        // Set before the PosSettings.load and ApiConfig.init calls that follow, and cleared again
        // in tearDown.
        System.setProperty("pos.settings", settings.getPath());
        PosSettings.load(ManagerApp.getInstance());
        ApiConfig.init();
        SignIn.signIn();
        ContentValues drinks = new ContentValues();
        drinks.put("uid", 10L);
        drinks.put("parentUid", 0L);
        drinks.put("name", "Drinks");
        drinks.put("enable", 1);
        // The category row goes in before the product, whose SdkCategory carries only uid 10 to
        // point at it.
        DatabaseProvider.getDatabase().insert("category", null, drinks);
        SdkCategory category = new SdkCategory();
        category.setUid(10L);
        // Stock 100 is the starting figure that the tests' final stock checks subtract from.
        ProductDao.getInstance().insertProducts(new SdkProduct[]{new SdkProduct(1, category, null, null, "Cola", "6901",
                BigDecimal.ONE, new BigDecimal("3.50"), new BigDecimal(100), null, null, "cola", BigDecimal.ZERO,
                new BigDecimal("3.50"), null, 0, null, null, null, null, 1, 1, 0, null, 1, "2026-01-01 10:00:00",
                "2026-01-01 10:00:00")}, 0, true);
        CheckoutState.checkingOut = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the store's config answer lays the main screen out again when it changes a switch or the currency sign
        api.CloudStandIn.idleUntil(() -> PosSettings.getString("storeConfig", null) != null);
        main = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        System.clearProperty("pos.settings");
        server.stop();
        // The session mode, its lines, the flow-out target, the login user, the neighbour users,
        // the add mode and the action guard are all reached through statics, so they outlive a
        // test unless they are reset here.
        AppState.session.mode = 1;
        AppState.session.products.clear();
        AppState.flowOutTarget = null;
        AppState.loginUser = null;
        BrotherUserCache.setBrotherUsers(null);
        AppConfig.flowOutAddMode = 0;
        ActionGuard.reset();
    }

    /**
     * Runs the main looper's queued and delayed work for one second of its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Takes the next screen that main started for a result, checks its class and request code, and
     * builds it from the same intent through create, start and resume.
     */
    private <T extends Activity> T opened(Class<T> screen, int requestCode) {
        opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), opened.intent.getComponent().getClassName());
        assertEquals(requestCode, opened.requestCode);
        return Robolectric.buildActivity(screen, opened.intent).setup().get();
    }

    /**
     * Hands the screen's result code and result intent back to main under the intent that opened
     * took, then idles so main acts on them.
     */
    private void answer(Activity screen) {
        shadowOf(main).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /**
     * Clicks each row whose item equals row, then answers. If no row matches, nothing is clicked,
     * but the screen's result is still delivered.
     */
    private void pick(PlainListActivity screen, String row) {
        for (int i = 0; i < screen.listLs.getCount(); i++) {
            if (row.equals(screen.listLs.getItemAtPosition(i))) {
                screen.listLs.performItemClick(null, i, 0);
            }
        }
        answer(screen);
    }

    /** The menu's flow out, to the chain's other store. */
    private void enterFlowOut() {
        // The title bar's left icon opens the main menu under request code 7, and its flow-out row
        // is picked by its text.
        main.findViewById(R.id.left_iv).performClick();
        pick(opened(MainMenuActivity.class, 7), main.getString(R.string.menu_flow_out));
        FlowOutTypeSelectActivity stores = opened(FlowOutTypeSelectActivity.class, 2);
        // The store list fills only after the server answers, so the looper runs and the thread
        // yields until a row appears or 10 s of real time pass.
        long end = System.currentTimeMillis() + 10000;
        while (stores.listLs.getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // One store comes back; picking it must set mode 4 and a banner that names both stores.
        assertEquals(1, stores.listLs.getCount());
        pick(stores, "Demo Central Bakery");
        assertEquals(4, AppState.session.mode);
        assertEquals("Demo Store -> Demo Central Bakery", ((TextView) main.findViewById(R.id.flow_ntf_msg_tv)).getText().toString());
    }

    /**
     * Cola is scanned by uid, and 5 is typed into the quantity pop-up (request 22, tagged
     * FlowOut), giving one line of 5. Confirming the list (request 92) takes stock from 100 to 95,
     * puts the mode back to 1 and clears the target.
     */
    @Test
    public void thePickedProductsFlowOutQuantityGoesIntoTheFlowListAndItsConfirmTakesItFromTheStock() {
        enterFlowOut();
        main.onProductScanned(1, null, null);
        PopProductCheckWithStockActivity pop = opened(PopProductCheckWithStockActivity.class, 22);
        assertEquals("FlowOut", opened.intent.getStringExtra("tag_from"));
        pop.onKeyDown(KeyEvent.KEYCODE_5, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        pop.findViewById(R.id.key_ok).performClick();
        answer(pop);
        assertEquals(1, AppState.session.products.size());
        // compareTo treats 5 and 5.00 as equal, which BigDecimal.equals would not.
        assertEquals(0, new BigDecimal(5).compareTo(AppState.session.products.get(0).getQty()));

        ActionGuard.reset();
        main.findViewById(R.id.car_ll).performClick();
        FlowOutConfirmActivity confirm = opened(FlowOutConfirmActivity.class, 92);
        confirm.confirmBtn.performClick();
        answer(confirm);
        assertEquals(0, new BigDecimal(95).compareTo(ProductDao.getInstance().findByUid(1).getStock()));
        assertEquals(1, AppState.session.mode);
        assertNull(AppState.flowOutTarget);
    }

    /**
     * Bottle is the base unit at 1 and a case holds 12. Picking the second unit row and typing 5
     * flows out 5 × 12 = 60 bottles, so stock goes from 100 to 40.
     */
    @Test
    public void aQuantityInCasesFlowsOutAsTheBottlesInThem() {
        insertUnit(8, "bottle", "1", 1);
        insertUnit(7, "case", "12", 0);
        enterFlowOut();
        main.onProductScanned(1, null, null);
        PopProductCheckWithStockActivity pop = opened(PopProductCheckWithStockActivity.class, 22);
        pop.findViewById(R.id.unit_ll).performClick();
        // The unit choice opens a popup window, whose list is reached through the application's
        // latest popup.
        ListView units = shadowOf(pop.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.reason_list);
        shadowOf(units).performItemClick(1);
        pop.onKeyDown(KeyEvent.KEYCODE_5, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        pop.findViewById(R.id.key_ok).performClick();
        answer(pop);

        ActionGuard.reset();
        main.findViewById(R.id.car_ll).performClick();
        FlowOutConfirmActivity confirm = opened(FlowOutConfirmActivity.class, 92);
        confirm.confirmBtn.performClick();
        answer(confirm);
        assertEquals(0, new BigDecimal(40).compareTo(ProductDao.getInstance().findByUid(1).getStock()));
    }

    /**
     * Adds a unit row and its exchange row for product 1. exchangeQuantity is stored as text, and
     * isBase is 1 for the base unit and 0 otherwise.
     */
    private static void insertUnit(long uid, String name, String exchangeQuantity, int isBase) {
        ContentValues unit = new ContentValues();
        unit.put("uid", uid);
        unit.put("name", name);
        unit.put("enable", 1);
        DatabaseProvider.getDatabase().insert("productUnit", null, unit);
        ContentValues exchange = new ContentValues();
        exchange.put("productUid", 1L);
        exchange.put("productUnitUid", uid);
        exchange.put("exchangeQuantity", exchangeQuantity);
        exchange.put("isBase", isBase);
        exchange.put("enable", 1);
        DatabaseProvider.getDatabase().insert("productUnitExchange", null, exchange);
    }

    /**
     * With flowOutAddMode 1, the scan adds the line at once with no quantity pop-up. Leaving with
     * that line shows a warning holding flow_out_exit2 and keeps both mode 4 and the line.
     */
    @Test
    public void leavingWithLinesAsksAboutThem() {
        enterFlowOut();
        AppConfig.flowOutAddMode = 1;
        main.onProductScanned(1, null, null);
        assertEquals(1, AppState.session.products.size());

        main.findViewById(R.id.left_iv).performClick();
        idle();
        WarningDialogFragment dialog = (WarningDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(WarningDialogFragment.class.getSimpleName());
        assertEquals(main.getString(R.string.flow_out_exit2), dialog.getArguments().getString("msg"));
        assertEquals(4, AppState.session.mode);
        assertTrue(AppState.session.products.size() == 1);
    }
}
