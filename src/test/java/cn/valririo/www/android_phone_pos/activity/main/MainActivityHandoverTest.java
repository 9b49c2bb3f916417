/*
 * Robolectric tests that drive a shift handover from the main screen against a local
 * CloudApiServer. Each test starts that server, points ApiConfig.host at it, builds MainActivity
 * and waits until the store configuration is saved in PosSettings. The handover then runs through
 * the back key, either by a confirm dialog or, for a cashier given an extra auth uid, by the blind
 * handover page whose result is fed back by hand. Both paths end in the same check: the screen
 * finishes, the cashier login page is started, AppState.cashierData is cleared and the cashier's
 * latest stored handover has action 1.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

import api.ApiConfig;
import api.CloudApiServer;
import app.dao.HandoverTable;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.mo.SdkHandover;
import settings.PosSettings;

/**
 * The shift handed over from the main screen (the back key in the sale mode): once the cloud took
 * it, the shift is stored as ended and the cashier is signed out to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityHandoverTest {
    /**
     * Local cloud endpoint that the handover talks to, started fresh for each test and stopped in
     * tearDown.
     */
    private CloudApiServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws IOException {
        server = CloudApiServer.start(0);
        // Points every API call of the app at the local server, so the handover request is
        // answered without a real network.
        ApiConfig.host = server.baseUrl();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the store's config answer lays the main screen out again when it changes a switch or the currency sign
        idleUntil(() -> PosSettings.getString("storeConfig", null) != null);
    }

    @After
    public void tearDown() {
        // ActionGuard is reset before the activity is torn down, so a guard left set by one test
        // cannot block actions in the next.
        ActionGuard.reset();
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Runs the main looper repeatedly until the condition holds or ten seconds pass, yielding
     * between runs so server threads can answer; the final assert fails the test on a timeout
     * instead of letting it go on with an unmet condition.
     */
    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(done.getAsBoolean());
    }

    private void pressBack() {
        // Only the ACTION_DOWN event is sent; the test relies on it alone to start the handover,
        // and idling the looper then shows the dialog or starts the page.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertSignedOutWithTheShiftStored(long cashierUid) {
        MainActivity main = controller.get();
        // The sign-out may wait on the server's reply, so this polls instead of idling the looper
        // just once.
        idleUntil(main::isFinishing);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals("cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity", login.getComponent().getClassName());
        // The signed-out state is checked on AppState itself, and the stored handover is found by
        // the uid passed in, because the cashier data is gone at this point.
        assertNull(AppState.cashierData);
        SdkHandover shift = HandoverTable.getInstance().getLatestByCashierUid(cashierUid);
        // The latest handover for that cashier must carry action 1, which marks the shift as
        // stored as ended in both tests.
        assertEquals(1, shift.getAction());
    }

    @Test
    public void aHandoverEndsStoredAndSignsTheCashierOut() {
        // Read before the handover, because the sign-out sets AppState.cashierData to null.
        long cashierUid = AppState.getCashierUid();
        pressBack();
        WarningDialogFragment warning = (WarningDialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(WarningDialogFragment.class.getSimpleName());
        // Confirming the warning dialog is the step that sends the handover.
        warning.getDialog().findViewById(R.id.confirm_btn).performClick();

        assertSignedOutWithTheShiftStored(cashierUid);
        assertTrue(HandoverTable.getInstance().getLastEndDatetime() != null);
    }

    @Test
    public void aBlindHandoverStoresTheCashCounted() {
        long cashierUid = AppState.getCashierUid();
        // Adds this auth uid to the logged-in cashier, which makes the back key open the blind
        // handover page with request code 94 instead of the warning dialog.
        AppState.cashierData.getLoginCashier().getSdkCashierAuths().add(1369619075620681065L);
        pressBack();
        ShadowActivity.IntentForResult opened = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(94, opened.requestCode);
        // The page is built from the very intent MainActivity started, so it sees the extras the
        // main screen put in.
        PopBlindHandover pop = Robolectric.buildActivity(PopBlindHandover.class, opened.intent).setup().get();
        ((TextView) pop.findViewById(R.id.amount_tv)).setText("180");
        pop.findViewById(R.id.key_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pop).getResultCode());
        // Robolectric does not return results between activities by itself, so the page's OK
        // result and data are handed to the main screen by hand.
        shadowOf(controller.get()).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(pop).getResultIntent());

        assertSignedOutWithTheShiftStored(cashierUid);
        SdkHandover shift = HandoverTable.getInstance().getLatestByCashierUid(cashierUid);
        // compareTo ignores the scale, so a stored 180.00 also counts as equal to 180.
        assertEquals(0, new BigDecimal("180").compareTo(shift.getCashierData().getRealCash()));
        assertTrue(shift.getCashierData().isBlindHandover());
    }
}
