/*
 * Opens the appointment settings screen against a local cloud API server and checks what it shows
 * and saves. setUp starts the server on a free port, writes a settings file naming it and a
 * sign-in account, loads that file and signs in. Each test then builds the activity and runs the
 * main looper until the cloud answers reach the screen. The default rows are read back from
 * PosSettings and from their text views, and a choice screen's result is handed back by hand.
 */
package cn.valririo.www.android_phone_pos.activity.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import api.ApiConfig;
import api.CloudApiServer;
import app.printer.config.AppConfig;
import cn.valririo.www.android_phone_pos.activity.comm.SingleSelectActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SignIn;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import settings.PosSettings;

/** The bakery's appointment settings, loaded from the cloud API stand-in for the store signed in. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentSettingActivityTest {

    /**
     * A new server per test, on a port chosen by the system (0), whose base URL is written into
     * the settings file.
     */
    private CloudApiServer server;

    @Before
    public void setUp() throws IOException {
        // The server must be started before the settings file is written, because its base URL
        // goes into the file.
        server = CloudApiServer.start(0);
        File settings = File.createTempFile("pos", ".properties");
        try (FileWriter out = new FileWriter(settings)) {
            out.write("serverUrl=" + server.baseUrl() + "\naccount=s1\npassword=p\nuserId=1001\ncashierJobNumber=1001\n");
        }
        // PosSettings.load reads the file this property names, and ApiConfig.init comes after it
        // so it sees the loaded server URL; signing in needs both.
        System.setProperty("pos.settings", settings.getPath());
        PosSettings.load(ManagerApp.getInstance());
        ApiConfig.init();
        SignIn.signIn();
        AppConfig.industryMode = 6;
    }

    @After
    public void tearDown() {
        System.clearProperty("pos.settings");
        // industryMode is a static field, so it is set back here or the value 6 would carry into
        // the next test.
        AppConfig.industryMode = 0;
        server.stop();
    }

    /**
     * idle() runs only the tasks already due and does not move the clock, and yielding lets the
     * server's threads answer. The loop stops after 10 s of real time, and the final assert fails
     * the test if the condition never held.
     */
    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void bakeryDefaultsComeFromTheStoresCloudSettings() {
        AppointmentSettingActivity activity = Robolectric.buildActivity(AppointmentSettingActivity.class).setup().get();
        // Both rows turn visible only once the cloud answers have been applied, so waiting on them
        // waits for the loaded data.
        idleUntil(() -> activity.findViewById(R.id.default_kds_bake_ll).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.default_produce_store_ll).getVisibility() == View.VISIBLE);

        // The first bakery KDS of the list becomes the default; the store flagged default is chosen.
        assertEquals("KDS-1", PosSettings.getKdsBake().getClientNo());
        assertEquals("KDS-1 (Demo Central Bakery)", ((TextView) activity.findViewById(R.id.default_kds_bake_tv)).getText().toString());
        assertEquals(1002L, PosSettings.getAppointmentProduceStoreId());
        assertEquals("Demo Central Bakery", ((TextView) activity.findViewById(R.id.default_produce_store_tv)).getText().toString());
    }

    @Test
    public void aDefaultRowChoosesFromItsListAndTheTitleBarGoesBack() {
        AppointmentSettingActivity activity = Robolectric.buildActivity(AppointmentSettingActivity.class).setup().get();
        idleUntil(() -> activity.findViewById(R.id.default_kds_bake_ll).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.default_kds_bake_ll).performClick();
        // Robolectric records the request but does not start the screen, so the test builds the
        // choice screen from the recorded intent.
        ShadowActivity.IntentForResult select = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(75, select.requestCode);
        SingleSelectActivity choice = Robolectric.buildActivity(SingleSelectActivity.class, select.intent).setup().get();
        ListView items = choice.findViewById(R.id.item_ls);
        // the entries: no bakery KDS, KDS-1, KDS-2
        assertEquals(3, items.getAdapter().getCount());
        // Position 2 is the third entry, which is KDS-2.
        items.performItemClick(null, 2, 2);
        // Hands the choice screen's result back on the recorded intent, from which the request
        // code 75 is found.
        shadowOf(activity).receiveResult(select.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());

        assertEquals("KDS-2", PosSettings.getKdsBake().getClientNo());
        assertEquals("KDS-2 (Demo Store)", ((TextView) activity.findViewById(R.id.default_kds_bake_tv)).getText().toString());
        activity.findViewById(R.id.left_iv).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableServerWarnsOfTheNetwork() {
        // The server is stopped before the screen opens, so its load request cannot connect.
        server.stop();
        Robolectric.buildActivity(AppointmentSettingActivity.class).setup();
        idleUntil(() -> ShadowToast.showedToast(ManagerApp.getInstance().getString(R.string.net_error_warning)));
    }
}
