/*
 * Runs MainActivity's customer flow against a local CloudApiServer, with one product, Cola at
 * 3.50, in the database. setUp loads settings that hold only the server address, replaces the
 * session and waits for the store config. The search helper builds the customer search screen from
 * the intent main started, then waits for the result list. Each test passes the opened screen's
 * result back to main by hand with receiveResult, then checks the sale's customer and total.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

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

import api.ApiConfig;
import api.CloudApiServer;
import app.dao.ProductDao;
import app.printer.config.AppState;
import checkout.CheckoutState;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerSearchActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.vo.SdkProduct;
import settings.PosSettings;

/**
 * A customer found in the cloud put on the sale from the main screen, with the customer's
 * discount in the total, then taken off again; a search that finds nobody.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityCustomerTest {
    private CloudApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws IOException {
        server = CloudApiServer.start(0);
        File settings = File.createTempFile("pos", ".properties");
        try (FileWriter out = new FileWriter(settings)) {
            out.write("serverUrl=" + server.baseUrl() + "\n");
        }
        System.setProperty("pos.settings", settings.getPath());
        PosSettings.load(ManagerApp.getInstance());
        ApiConfig.init();
        // The session is replaced before the screen starts, so no earlier line or customer carries
        // over.
        AppState.session = new CheckoutState();
        // MainActivityHangTest's helper gives the product uid 1, barcode 6901 and price 3.50.
        ProductDao.getInstance().insertProducts(new SdkProduct[]{MainActivityHangTest.product(1, "Cola", "6901", "3.50")}, 0, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the store's config answer lays the main screen out again when it changes a switch or the currency sign
        api.CloudStandIn.idleUntil(() -> PosSettings.getString("storeConfig", null) != null);
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        System.clearProperty("pos.settings");
        server.stop();
        AppState.session = new CheckoutState();
        ActionGuard.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the customer search from the title bar and searches keyword in the cloud. */
    private CustomerSearchActivity search(ShadowActivity.IntentForResult opened, String keyword) {
        // Builds the search screen from the intent main started, types the keyword and taps
        // search.
        CustomerSearchActivity search = Robolectric.buildActivity(CustomerSearchActivity.class, opened.intent).setup().get();
        ((EditText) search.findViewById(R.id.keyword_et)).setText(keyword);
        search.findViewById(R.id.search_btn).performClick();
        ListView list = search.findViewById(R.id.customer_ls);
        // The list's adapter is set only once the cloud answers, so the looper runs until it
        // appears or 10 s of real time pass; the screen is returned either way.
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return search;
    }

    @Test
    public void theCustomerFoundGetsTheDiscountUntilTakenOff() {
        // Scanning 6901 puts one Cola on the sale before the customer is searched.
        BusProvider.getInstance().post(new InputEvent(0, "6901"));
        idle();
        // With no customer on the sale, the right icon opens the search under request code 27.
        activity.findViewById(R.id.right_iv).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(27, opened.requestCode);

        CustomerSearchActivity search = search(opened, "Alice");
        shadowOf((ListView) search.findViewById(R.id.customer_ls)).performItemClick(0);
        // Only the search screen's result code is passed back, with no data intent.
        shadowOf(activity).receiveResult(opened.intent, shadowOf(search).getResultCode(), null);
        idle();
        assertEquals("Alice Chan", AppState.session.sellingData.customer.getName());
        // 3.50 at the customer's 95 %.
        assertEquals(0, new BigDecimal("3.33").compareTo(AppState.session.sellingData.totalAmount));

        // With a customer on the sale, the same icon opens the customer's detail page. Its remove
        // button takes the customer off, and the total goes back to 3.50.
        activity.findViewById(R.id.right_iv).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        CustomerDetailActivityNew page = Robolectric.buildActivity(CustomerDetailActivityNew.class, detail.intent).setup().get();
        page.findViewById(R.id.remove_btn).performClick();
        shadowOf(activity).receiveResult(detail.intent, shadowOf(page).getResultCode(), null);
        idle();
        assertNull(AppState.session.sellingData.customer);
        assertEquals(0, new BigDecimal("3.50").compareTo(AppState.session.sellingData.totalAmount));
    }

    @Test
    public void aSearchThatFindsNobodyLeavesTheSaleAsItWas() {
        activity.findViewById(R.id.right_iv).performClick();
        CustomerSearchActivity search = search(shadowOf(activity).getNextStartedActivityForResult(), "Nobody");

        // A keyword with no match leaves an empty list and a toast, keeps the screen open and
        // leaves its result canceled.
        assertEquals(0, ((ListView) search.findViewById(R.id.customer_ls)).getAdapter().getCount());
        assertEquals("No customer found", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
        assertNull(AppState.session.sellingData.customer);
    }
}
