/*
 * Checks how a table sale's checkout works with the restaurant's LAN host, which runs as a local
 * HostServer that records each table's lock and status. tableSale builds the run, adds table 31 to
 * the session and opens the checkout, and each test then drives the checkout and reads the result
 * back from the host. lockedByAnotherTill posts a lock straight to the host beforehand, so one
 * test can start with the table already held. tearDown undoes the static YSix flag and the bus
 * change that tableSale may have made, then closes the run and stops the host.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.payment;

import static cn.valririo.www.android_phone_pos.activity.checkout.payment.CheckoutRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.printer.config.AppConfig;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HostClientLoginEvent;
import cn.valririo.www.vo.SdkRestaurantTable;
import hostclient.HostServer;

/** A table sale's checkout and the restaurant's LAN host: the table locked to this till, the pre-bill's status kept there. */
@RunWith(RobolectricTestRunner.class)
public class TableHostTest {
    /**
     * Both run and host are set in tableSale. Every test here calls it, so tearDown can use them
     * without null checks.
     */
    private CheckoutRun run;
    private HostServer host;
    /**
     * Set only when tableSale took the main screen off the bus, so that tearDown puts it back only
     * in that case.
     */
    private boolean mainLeftOut;

    @After
    public void tearDown() {
        // AppConfig.ySixMode is static and would otherwise carry into later tests, so it is
        // cleared first.
        AppConfig.ySixMode = false;
        if (mainLeftOut) {
            // Registers the main screen again before run.close(), undoing the unregister in
            // tableSale.
            BusProvider.getInstance().register(run.main);
        }
        run.close();
        // The host is stopped last, after the run that talks to it has closed.
        host.stop();
    }

    /** A sale at table 31 (its status of group 5), on till 1 of a store whose host is the stand-in. */
    private CheckoutNewActivity tableSale(boolean ySixMode) throws IOException {
        // Port 0 lets the host bind any free port. Its URL then goes into the till's settings on
        // the next line.
        host = HostServer.start(0);
        // The settings point the till at the host and set tillNo=1. That "1" is the lock holder
        // the first test waits for, and it differs from the "2" used in lockedByAnotherTill.
        run = new CheckoutRun(CheckoutRun.store(), "hostServerUrl=" + host.url() + "\ntillNo=1\n", CheckoutRun.payMethod(11, "WeChat", true));
        run.scan("6901");
        SdkRestaurantTable table = new SdkRestaurantTable();
        table.setUid(31);
        table.setName("T1");
        TableStatus status = new TableStatus();
        status.setUid(31);
        status.setGroupUid(5);
        table.setTableStatus(status);
        // Table uid 31 and status group 5 are the same values that lockedByAnotherTill posts and
        // that thePreBillMarksTheTablesStatusAtTheHost reads back.
        AppState.session.sellingData.tables.add(table);
        if (ySixMode) {
            // The restaurant (YSix) mode's pre-bill: the store's mode as the checkout starts. The main
            // screen behind it is left out meanwhile: its own YSix handling (its cart calculation
            // goes to its checkout dialog) is not this code's.
            BusProvider.getInstance().unregister(run.main);
            mainLeftOut = true;
        }
        // The flag is set inside the callback passed to openCheckout, not before it, so the YSix
        // mode is in place while the checkout starts.
        return run.openCheckout(() -> AppConfig.ySixMode = ySixMode);
    }

    /** Another till takes the table at the host. */
    private void lockedByAnotherTill() throws IOException {
        // The path is appended directly, so host.url() must end with a slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(host.url() + "tables/lock").openConnection();
        // Enabling output and writing a body makes HttpURLConnection send the request as a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // Till "2" holds table 31 in group 5, matching the table built in tableSale.
            out.write("{\"till\":\"2\",\"tableUid\":31,\"groupUid\":5}".getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the answer. A 200 confirms the host
        // holds the lock before the checkout asks for it.
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void theCheckoutLocksItsTableOnceTheHostClientIsLoggedIn() throws IOException {
        tableSale(false);
        // The lock request follows the host client's login event, which the test posts by hand.
        BusProvider.getInstance().post(new HostClientLoginEvent());
        // "1" is the tillNo written into the settings in tableSale.
        idleUntil(() -> "1".equals(host.lockOf(31)));
    }

    @Test
    public void aTableAnotherTillHoldsIsToldWhenTheCheckoutComesBack() throws IOException {
        CheckoutNewActivity checkout = tableSale(false);
        lockedByAnotherTill();
        BusProvider.getInstance().post(new HostClientLoginEvent());
        // Lets the login event's work run before the loop starts pausing the checkout.
        CheckoutRun.idle();
        // Each pass pauses and resumes the checkout and then looks for the warning, because the
        // test expects the held table to be reported when the checkout comes back.
        idleUntil(() -> {
            run.pauseAndResumeCheckout();
            return checkout.getSupportFragmentManager().findFragmentByTag("WarningDialogFragment") != null;
        });
        Fragment warning = checkout.getSupportFragmentManager().findFragmentByTag("WarningDialogFragment");
        assertTrue(warning instanceof WarningDialogFragment);
        // The message names the table uid and the holding till, 31 and 2 here.
        assertEquals("table 31 is being paid at till 2", warning.getArguments().getString("msg"));
        // The lock still belongs to till 2, so the checkout did not take the table over.
        assertEquals("2", host.lockOf(31));
    }

    @Test
    public void thePreBillMarksTheTablesStatusAtTheHost() throws IOException {
        // YSix mode on: the pre-bill is only exercised in that mode here.
        CheckoutNewActivity checkout = tableSale(true);
        checkout.findViewById(R.id.pre_ticket_print_ll).performClick();
        idleUntil(() -> host.statusOf(31) != null);
        // additionalInfo is itself a JSON string inside the status object, so it is parsed a
        // second time.
        JsonObject info = JsonParser.parseString(host.statusOf(31).get("additionalInfo").getAsString()).getAsJsonObject();
        assertTrue(info.get("printPreOrderTicket").getAsBoolean());
        // The status keeps group 5, the group set on the table's status in tableSale.
        assertEquals(5, host.statusOf(31).get("groupUid").getAsLong());
    }
}
