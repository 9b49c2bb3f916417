/*
 * Checks card payments that the checkout hands to a terminal screen, TerminalPayActivity, for the
 * AllInHkTerminal, for the PAX terminal over a serial path, and for the AdyenTerminal. Each sale
 * helper writes the store and till settings, scans the items and opens the checkout. payOnTerminal
 * then taps the pay method and finish, and returns the terminal screen that was started. After the
 * terminal screen finishes, handBack passes its result to the checkout. The tests then read back
 * the payments, the stored tickets and the toast.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.payment;

import static cn.valririo.www.android_phone_pos.activity.checkout.payment.CheckoutRun.handBack;
import static cn.valririo.www.android_phone_pos.activity.checkout.payment.CheckoutRun.idleUntil;
import static cn.valririo.www.android_phone_pos.activity.checkout.payment.CheckoutRun.payMethod;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collections;

import adyen.AdyenTerminal;
import checkout.CheckoutData;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import pay.AllInHkTerminal;

/** Payments on the till's terminals from the checkout: AllInHK, the PAX terminal (third-party pay, swipe card) and Adyen. */
@RunWith(RobolectricTestRunner.class)
public class TerminalPayTest {
    private CheckoutRun run;
    private AllInHkTerminal allInHk;
    /**
     * Left null by the tests that do not start that terminal. tearDown stops a terminal only when
     * it is set.
     */
    private AdyenTerminal adyen;

    @After
    public void tearDown() {
        run.close();
        if (allInHk != null) {
            allInHk.stop();
        }
        if (adyen != null) {
            adyen.stop();
        }
    }

    /** Taps the method and finish; the checkout opens the terminal's screen on the request given. */
    private TerminalPayActivity payOnTerminal(CheckoutNewActivity checkout, int method, int requestCode) {
        run.tapPayMethod(checkout, method);
        CheckoutRun.tapFinish(checkout);
        // The expected request code and screen class are checked by run.open. These tests pass the
        // same code 389 for the AllInHK method and for the swipe card method.
        return run.open(checkout, requestCode, TerminalPayActivity.class);
    }

    /** The shipped store's AllInHK card method, its terminal config (HKD) and currency come with the cloud sync; sellsIn: the store's currency sign. */
    private CheckoutNewActivity allInHkSale(String cardHolds, String sellsIn, String... codes) throws IOException {
        JsonObject store = CheckoutRun.store();
        // Only the store config's currencySymbol is changed; the rest of CheckoutRun.store() is
        // left as it is.
        store.getAsJsonObject("configs").getAsJsonObject("1001").addProperty("currencySymbol", sellsIn);
        run = new CheckoutRun(store, "posTerminalConnectionAddress=127.0.0.1\n");
        allInHk = AllInHkTerminal.start(9801, "HKD");
        // The card presented holds cardHolds. The test compares this with the 3.50 sale to get an
        // approval or a decline.
        allInHk.presentCard(new BigDecimal(cardHolds));
        run.scan("6901");
        for (String code : codes) {
            // Extra barcodes are scanned after 6901. With 6902 the sale comes to 8.50.
            run.scan(code);
        }
        return run.openCheckout();
    }

    @Test
    public void theAllInHkTerminalTakesTheCardsPayment() throws IOException {
        CheckoutNewActivity checkout = allInHkSale("100", "HK$");
        TerminalPayActivity terminal = payOnTerminal(checkout, -3219, 389);
        idleUntil(terminal::isFinishing);
        handBack(checkout, terminal);
        idleUntil(checkout::isFinishing);
        // Each entry of payments() is the method code and the amount. Here the whole 3.50 went to
        // method -3219.
        assertEquals(Collections.singletonList("-3219 3.50"), CheckoutRun.payments());
    }

    @Test
    public void theAllInHkTerminalDeclinesACardShortOfTheAmount() throws IOException {
        // The card holds 1.00, less than the 3.50 to pay.
        CheckoutNewActivity checkout = allInHkSale("1.00", "HK$");
        TerminalPayActivity terminal = payOnTerminal(checkout, -3219, 389);
        idleUntil(terminal::isFinishing);
        assertEquals("insufficient funds", ShadowToast.getTextOfLatestToast());
        handBack(checkout, terminal);
        // After a decline, the checkout stays open and stores no ticket.
        assertFalse(checkout.isFinishing());
        assertEquals(0, CheckoutRun.tickets());
    }

    @Test
    public void anAllInHkTerminalThatDoesNotAnswerPaysNothing() throws IOException {
        CheckoutNewActivity checkout = allInHkSale("100", "HK$", "6902");
        // The terminal is stopped before the payment, so the request gets no answer.
        allInHk.stop();
        TerminalPayActivity terminal = payOnTerminal(checkout, -3219, 389);
        idleUntil(terminal::isFinishing);
        assertEquals(terminal.getString(cn.valririo.www.android_phone_pos.elc.R.string.terminal_pay_failed), ShadowToast.getTextOfLatestToast());
        handBack(checkout, terminal);
        assertFalse(checkout.isFinishing());
        // nothing was paid: the sale's 8.50 is still to take
        assertEquals("8.50", ((android.widget.TextView) checkout.findViewById(cn.valririo.www.android_phone_pos.elc.R.id.result_tv)).getText().toString());
        assertTrue(CheckoutData.getPayItems().isEmpty());
        assertEquals(0, CheckoutRun.tickets());
    }

    @Test
    public void aTerminalConfiguredForAnotherCurrencyThanTheStoresIsNotAsked() throws IOException {
        // The store's sign differs from the HK$ used in the other tests, while the terminal stays
        // on HKD.
        CheckoutNewActivity checkout = allInHkSale("100", "\u00a5");
        run.tapPayMethod(checkout, -3219);
        CheckoutRun.tapFinish(checkout);
        // The expected toast names the terminal's HKD currency.
        assertEquals("\u5f53\u524d\u914d\u7f6e\u652f\u4ed8\u8d27\u5e01HKD,\u8bf7\u7edf\u4e00\u7cfb\u7edf\u8d27\u5e01!", ShadowToast.getTextOfLatestToast());
        // No terminal screen was started, so the terminal was never asked.
        assertNull(shadowOf(checkout).peekNextStartedActivityForResult());
    }

    private CheckoutNewActivity paxSale(String port, SdkCustomerPayMethod method) throws IOException {
        // Turns third-party pay on and gives the PAX port as a file path. The method under test
        // comes first, followed by online method 11.
        run = new CheckoutRun(CheckoutRun.store(), "thirdPartyPay=true\npaxTerminalPort=" + port + "\n", method, payMethod(11, "WeChat", true));
        run.scan("6901");
        return run.openCheckout();
    }

    private static String serialPort() throws IOException {
        // Creates a real temp file named after a serial device. Its path is used as the port, and
        // the file is deleted when the JVM exits.
        File tty = File.createTempFile("ttyS", null);
        tty.deleteOnExit();
        return tty.getPath();
    }

    @Test
    public void aCardPaymentGoesToThePaxTerminalThroughTheThirdPartyPayModule() throws IOException {
        CheckoutNewActivity checkout = paxSale(serialPort(), payMethod(3, "Card", false));
        // The card method, code 3, opens the terminal screen with request 16842.
        TerminalPayActivity terminal = payOnTerminal(checkout, 3, 16842);
        idleUntil(terminal::isFinishing);
        handBack(checkout, terminal);
        idleUntil(checkout::isFinishing);
        assertEquals(Collections.singletonList("3 3.50"), CheckoutRun.payments());
    }

    @Test
    public void aPaxTerminalThatCannotBeReachedPaysNothing() throws IOException {
        // This path is never created, unlike the one from serialPort.
        CheckoutNewActivity checkout = paxSale(new File("no-such-tty").getAbsolutePath(), payMethod(3, "Card", false));
        TerminalPayActivity terminal = payOnTerminal(checkout, 3, 16842);
        idleUntil(terminal::isFinishing);
        assertEquals(terminal.getString(cn.valririo.www.android_phone_pos.elc.R.string.terminal_not_available), ShadowToast.getTextOfLatestToast());
        handBack(checkout, terminal);
        assertFalse(checkout.isFinishing());
        assertEquals(0, CheckoutRun.tickets());
    }

    @Test
    public void aSwipedCardPaysOnThePaxTerminal() throws IOException {
        SdkCustomerPayMethod swipe = payMethod(-300, "Swipe card", true);
        // The swipe card method is marked for swiping, which sends it to the PAX terminal like the
        // card method.
        swipe.setSwipingCard(true);
        CheckoutNewActivity checkout = paxSale(serialPort(), swipe);
        TerminalPayActivity terminal = payOnTerminal(checkout, -300, 389);
        idleUntil(terminal::isFinishing);
        handBack(checkout, terminal);
        idleUntil(checkout::isFinishing);
        assertEquals(Collections.singletonList("-300 3.50"), CheckoutRun.payments());
    }

    private CheckoutNewActivity adyenSale(boolean configured) throws IOException {
        // Port 0 gives the AdyenTerminal a free port. "V400m-1" and HKD must match the poiId and
        // currency written into adyenConfig below. The 2 is the setting behind the surcharge
        // checked in theAdyenTerminalPaysWithItsSurcharge.
        adyen = AdyenTerminal.start(0, "V400m-1", "HKD", new BigDecimal("2"));
        // The card holds 100, more than the sale needs.
        adyen.insertCard(new BigDecimal("100"));
        JsonObject store = CheckoutRun.store();
        if (configured) {
            // adyenConfig is a JSON string carrying the terminal's URL, poiId and currency. It is
            // left out when configured is false.
            store.getAsJsonObject("configs").getAsJsonObject("1001").addProperty("adyenConfig",
                    "{\"url\":\"" + adyen.url() + "\",\"poiId\":\"V400m-1\",\"currency\":\"HKD\"}");
        }
        // No till settings are given. The only extra pay method is -501.
        run = new CheckoutRun(store, "", payMethod(-501, "Adyen", true));
        run.scan("6901");
        return run.openCheckout();
    }

    @Test
    public void theAdyenTerminalPaysWithItsSurcharge() throws IOException {
        CheckoutNewActivity checkout = adyenSale(true);
        TerminalPayActivity terminal = payOnTerminal(checkout, -501, 2022);
        idleUntil(terminal::isFinishing);
        // The terminal screen's result carries the surcharge, 0.07 on the 3.50 sale, which is 2
        // percent of 3.50. compareTo is used so that the scale of the BigDecimal does not matter.
        assertEquals(0, new BigDecimal("0.07").compareTo((BigDecimal) shadowOf(terminal).getResultIntent().getSerializableExtra("surcharge")));
        handBack(checkout, terminal);
        idleUntil(checkout::isFinishing);
        // the customer paid the surcharge on top: the payment, the ticket's total and its surcharge
        assertEquals(Collections.singletonList("-501 3.57"), CheckoutRun.payments());
        // The ticket keeps its amounts as text, so each is parsed into a BigDecimal before
        // comparing.
        try (android.database.Cursor ticket = app.dao.DatabaseProvider.getDatabase().rawQuery("SELECT totalAmount, surchargeAmount FROM ticket", null)) {
            org.junit.Assert.assertTrue(ticket.moveToFirst());
            // 3.50 + 0.07 = 3.57, the same total as the payment.
            assertEquals(0, new BigDecimal("3.57").compareTo(new BigDecimal(ticket.getString(0))));
            assertEquals(0, new BigDecimal("0.07").compareTo(new BigDecimal(ticket.getString(1))));
        }
    }

    @Test
    public void withoutTheStoresAdyenConfigurationNoTerminalIsAsked() throws IOException {
        CheckoutNewActivity checkout = adyenSale(false);
        TerminalPayActivity terminal = payOnTerminal(checkout, -501, 2022);
        // Without adyenConfig, the checkout shows the settings warning instead of asking the
        // terminal.
        assertEquals(checkout.getString(cn.valririo.www.android_phone_pos.elc.R.string.set_adyen_setting_warning), ShadowToast.getTextOfLatestToast());
        // The terminal screen is still handed back, and the sale stays open with no ticket.
        handBack(checkout, terminal);
        assertFalse(checkout.isFinishing());
        assertEquals(0, CheckoutRun.tickets());
    }
}
