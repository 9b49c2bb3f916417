/*
 * Builds MainActivity against a CloudStandIn that holds a given store, opens one menu entry
 * through MainMenuActivity, and returns the address of the web page the main screen starts once
 * the token request has been answered. start() must run before fromMenu(), and webPage() after it.
 * tearDown destroys the activity, stops the cloud, and puts the static AppConfig industryMode and
 * flowRequestMode back to 0, so a store configured in one test does not carry into the next.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.google.gson.JsonObject;

import java.io.IOException;

import api.CloudApiServer;
import api.CloudStandIn;
import app.printer.config.AppConfig;
import cn.valririo.www.android_phone_pos.elc.R;
import settings.PosSettings;

/**
 * The menu's web pages: the main screen asks the cloud (stand-in) for a sign-in token and opens
 * the page's address with it (the web page screen is not in this code: the intent is the result).
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesFromMenuTest {
    private CloudStandIn cloud;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** The main screen of the store the cloud holds, laid out with the store's configuration once the cloud answered it. */
    private void start(JsonObject store) throws IOException {
        cloud = new CloudStandIn("", store);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The main screen is ready only when the storeConfig setting appears, meaning the cloud
        // has answered; the idle afterwards runs the layout work that answer posted.
        CloudStandIn.idleUntil(() -> PosSettings.getString("storeConfig", null) != null);
        shadowOf(Looper.getMainLooper()).idle();
        main = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        cloud.stop();
        AppConfig.industryMode = 0;
        AppConfig.flowRequestMode = 0;
    }

    private void fromMenu(int entry) {
        // The left icon opens the menu for a result, which is read back just below.
        main.findViewById(R.id.left_iv).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, opened.intent).setup().get();
        // Each menu item's text is compared with the entry's string, and every item that matches
        // is clicked with a null view.
        for (int i = 0; i < menu.listLs.getCount(); i++) {
            if (main.getString(entry).equals(menu.listLs.getItemAtPosition(i))) {
                menu.listLs.performItemClick(null, i, 0);
            }
        }
        // The menu's result code and intent are handed to the main screen by hand, since
        // Robolectric does not deliver them itself.
        shadowOf(main).receiveResult(opened.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
    }

    /** The web page the main screen opens once the token is back. */
    private String webPage() {
        // The main screen may start other activities first, so only an intent for CommWebActivity
        // counts; Thread.yield lets the token request's thread make progress between polls, for up
        // to 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        Intent page = null;
        while (page == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().endsWith(".comm.CommWebActivity")) {
                page = next;
            }
            Thread.yield();
        }
        assertNotNull(page);
        return page.getStringExtra("args_url");
    }

    @Test
    public void flowRequestOpensTheRequestPageSignedInWithTheCloudsToken() throws IOException {
        JsonObject store = CloudApiServer.readStore();
        // The store JSON is edited before the cloud is built with it, so these two modes reach the
        // main screen as the store's configuration.
        store.getAsJsonObject("configs").getAsJsonObject("1001").addProperty("industryMode", 7);
        store.getAsJsonObject("configs").getAsJsonObject("1001").addProperty("flowRequestMode", 2);
        start(store);
        fromMenu(R.string.menu_flow_request);
        String url = webPage();
        // The address is passed as the failure message; it must begin with this server's address
        // and carry the request page's path and a token.
        assertTrue(url, url.startsWith(cloud.server.baseUrl()) && url.contains("/ProductRequestH5/Order/OrderMode?token="));
    }

    @Test
    public void myShopOpensItsPageSignedInWithTheCloudsToken() throws IOException {
        start(CloudApiServer.readStore());
        fromMenu(R.string.menu_my_shop);
        String url = webPage();
        assertTrue(url, url.contains("/myshop?token="));
        // indexOf + 6 skips the six characters of "token=", so the rest of the address, the token,
        // must be 36 characters long.
        assertEquals(36, url.substring(url.indexOf("token=") + 6).length());
    }
}
