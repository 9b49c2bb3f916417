/*
 * Runs online scan payments end to end: each test builds its own CheckoutRun with the online
 * methods it needs, scans product 6901 at 3.50 and opens the checkout. It pays through the code
 * screen (220) and the pay screen (378), or through the face device. Afterwards it checks the
 * saved payment and ticket rows, the order state at the cloud, or the sale's customer. Some tests
 * change the store data or the till settings before the run is built: pay codes tied to customers,
 * travel, the multi-code setting, or a merged pay-method setting. Screens are built from the
 * intents the checkout asked for and their results handed back by hand, in the order the checkout
 * requests them.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.payment;

import static cn.valririo.www.android_phone_pos.activity.checkout.payment.CheckoutRun.handBack;
import static cn.valririo.www.android_phone_pos.activity.checkout.payment.CheckoutRun.idleUntil;
import static cn.valririo.www.android_phone_pos.activity.checkout.payment.CheckoutRun.payMethod;
import static cn.valririo.www.android_phone_pos.activity.checkout.payment.CheckoutRun.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import app.dao.DatabaseProvider;
import app.dao.PaymethodMergeSettingHolder;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.wxfacepay.WxApiHelper;

/** Online (scan) payments from the checkout's pay-method grid, through the cloud's pay gateway. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePayTest {
    /**
     * Assigned at the start of every test, since tearDown's close needs it.
     */
    private CheckoutRun run;

    @After
    public void tearDown() {
        run.close();
    }

    /** Taps the method, gives the payer's code on the code screen (220) and opens the pay screen the checkout asks for next. */
    private PayActivity payWithCode(CheckoutNewActivity checkout, int method, String code) {
        run.tapPayMethod(checkout, method);
        PayCodeActivity codeScreen = run.open(checkout, 220, PayCodeActivity.class);
        ((TextView) codeScreen.findViewById(R.id.input_et)).setText(code);
        codeScreen.findViewById(R.id.confirm_btn).performClick();
        // The checkout asks for the pay screen on 378 only after the code screen's result is
        // handed back, and open asserts both request codes.
        handBack(checkout, codeScreen);
        return run.open(checkout, 378, PayActivity.class);
    }

    @Test
    public void aWeChatCodePaysOnceTheGatewaySaysPaidAndTheTicketIsSaved() throws IOException {
        run = new CheckoutRun(CheckoutRun.store(), "", payMethod(11, "WeChat", true));
        run.scan("6901");
        CheckoutNewActivity checkout = run.openCheckout();
        PayActivity pay = payWithCode(checkout, 11, "134567890123456789");
        // The pay screen finishes by itself once the gateway reports the order paid; handing its
        // result back then lets the checkout save the sale and finish.
        idleUntil(pay::isFinishing);
        handBack(checkout, pay);
        idleUntil(checkout::isFinishing);
        assertEquals(Collections.singletonList("11 3.50"), CheckoutRun.payments());
    }

    @Test
    public void aCodeOfAnotherWalletIsRefusedAndTheSaleStaysUnpaid() throws IOException {
        run = new CheckoutRun(CheckoutRun.store(), "", payMethod(11, "WeChat", true));
        run.scan("6901");
        CheckoutNewActivity checkout = run.openCheckout();
        PayActivity pay = payWithCode(checkout, 11, "284567890123456789");
        idleUntil(pay::isFinishing);
        // The gateway refuses a code of the wrong wallet: the pay screen still finishes, with a
        // toast, but records no payment, so the finish tap cannot end the sale and no ticket
        // exists.
        assertEquals("Alipay code does not pay by WeChat", ShadowToast.getTextOfLatestToast());
        handBack(checkout, pay);
        CheckoutRun.tapFinish(checkout);
        assertFalse(checkout.isFinishing());
        assertEquals(0, CheckoutRun.tickets());
    }

    @Test
    public void cancellingAPaymentStillWaitingForThePayerCancelsItsOrder() throws IOException {
        run = new CheckoutRun(CheckoutRun.store(), "", payMethod(11, "WeChat", true));
        run.scan("6901");
        CheckoutNewActivity checkout = run.openCheckout();
        PayActivity pay = payWithCode(checkout, 11, "134567890123456789");
        // An empty requestTags means the pay screen has no request in flight, so the order is
        // still waiting for the payer when row 0 cancels it.
        idleUntil(() -> pay.requestTags.isEmpty());
        tapRow(pay, 0);
        idleUntil(pay::isFinishing);
        handBack(checkout, pay);
        // The order number is the session's payUid; the cloud reporting it as cancelled shows the
        // cancel reached the gateway.
        JsonObject order = run.post("pos/v1/pay/queryStatus", "{\"orderNo\":\"" + AppState.session.payUid + "\"}");
        assertEquals("cancelled", order.getAsJsonObject("result").get("payState").getAsString());
        CheckoutRun.tapFinish(checkout);
        assertFalse(checkout.isFinishing());
        assertEquals(0, CheckoutRun.tickets());
    }

    /** The face-pay tile: the face device reads the payer before the online pay screen (378) pays with the face's code. */
    private static SdkCustomerPayMethod facePay() {
        SdkCustomerPayMethod method = payMethod(14, "WeChat face", true);
        // Marked as face pay, the tile opens no code screen; the payer's code comes from the face
        // device instead.
        method.setWxFacePay(true);
        return method;
    }

    @Test
    public void faceThePayerShowsPaysWithItsCodeOnThePayScreen() throws IOException {
        run = new CheckoutRun(CheckoutRun.store(), "", facePay());
        // presentFace sets the code the face device reads; the pay screen is requested some time
        // after the finish tap, hence the wait for a started screen before open.
        WxApiHelper.presentFace("104567890123456789");
        run.scan("6901");
        CheckoutNewActivity checkout = run.openCheckout();
        run.tapPayMethod(checkout, 14);
        CheckoutRun.tapFinish(checkout);
        idleUntil(() -> shadowOf(checkout).peekNextStartedActivityForResult() != null);
        PayActivity pay = run.open(checkout, 378, PayActivity.class);
        idleUntil(pay::isFinishing);
        handBack(checkout, pay);
        idleUntil(checkout::isFinishing);
        assertEquals(Collections.singletonList("14 3.50"), CheckoutRun.payments());
        assertEquals("success", WxApiHelper.getLastResult());
    }

    @Test
    public void noFaceBeforeTheDeviceMeansNoPayment() throws IOException {
        run = new CheckoutRun(CheckoutRun.store(), "", facePay());
        // With no face presented, the finish tap gives a toast and requests no pay screen, so no
        // ticket is saved.
        WxApiHelper.presentFace(null);
        run.scan("6901");
        CheckoutNewActivity checkout = run.openCheckout();
        run.tapPayMethod(checkout, 14);
        CheckoutRun.tapFinish(checkout);
        idleUntil(() -> "No face before the camera".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(checkout).peekNextStartedActivityForResult());
        assertEquals(0, CheckoutRun.tickets());
    }

    @Test
    public void aPaymentCompletedByHandKeepsTheTradeNumberOnTheTicket() throws IOException {
        run = new CheckoutRun(CheckoutRun.store(), "", payMethod(11, "WeChat", true));
        run.scan("6901");
        CheckoutNewActivity checkout = run.openCheckout();
        PayActivity pay = payWithCode(checkout, 11, "134567890123456789");
        idleUntil(() -> pay.requestTags.isEmpty());
        // Row 1 opens a dialog to type the trade number by hand; its positive button submits it,
        // and the positive button of the dialog that follows confirms it, which finishes the pay
        // screen.
        tapRow(pay, 1);
        AlertDialog tradeNo = (AlertDialog) ShadowDialog.getLatestDialog();
        firstEditText(tradeNo.getWindow().getDecorView()).setText("WX4200009876543210");
        tradeNo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CheckoutRun.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CheckoutRun.idle();
        handBack(checkout, pay);
        idleUntil(checkout::isFinishing);
        assertEquals(Collections.singletonList("11 3.50"), CheckoutRun.payments());
        try (Cursor ticket = DatabaseProvider.getDatabase().rawQuery("SELECT remark FROM ticket", null)) {
            assertTrue(ticket.moveToFirst());
            // The typed trade number is stored in the ticket's remark column.
            assertEquals("WX4200009876543210", ticket.getString(0));
        }
    }

    @Test
    public void theMergedMobilePayTilePaysByTheWalletOfTheCode() throws IOException {
        run = new CheckoutRun(CheckoutRun.store(), "", payMethod(11, "WeChat", true), payMethod(13, "Alipay", true));
        PaymethodMergeSettingHolder.Setting merged = new PaymethodMergeSettingHolder.Setting();
        merged.setWxpayMethodCode(11);
        merged.setAlipayPayMethodCode(13);
        // Set after the run is built, because the constructor's reset clears the merge setting; it
        // joins methods 11 and 13 into one tile, which the test taps by the code -999999999.
        PaymethodMergeSettingHolder.getInstance().setSetting(merged);
        run.scan("6901");
        CheckoutNewActivity checkout = run.openCheckout();
        PayActivity pay = payWithCode(checkout, -999999999, "284567890123456789");
        idleUntil(pay::isFinishing);
        handBack(checkout, pay);
        idleUntil(checkout::isFinishing);
        // The payment is saved under 13, the method whose wallet the code belongs to, not under
        // the merged tile's code.
        assertEquals(Collections.singletonList("13 3.50"), CheckoutRun.payments());
    }

    private static SdkCustomerPayMethod abcScan(int code, String name) {
        SdkCustomerPayMethod method = payMethod(code, name, true);
        // Three methods marked this way are shown as one combined tile, which the test taps by the
        // code -11111111.
        method.setAbcJiaxingScan(true);
        return method;
    }

    @Test
    public void theBanksCombinedTilePaysByItsMethodOfTheCodesWallet() throws IOException {
        run = new CheckoutRun(CheckoutRun.store(), "", abcScan(-1097, "Bank Alipay"), abcScan(-1099, "Bank WeChat"), abcScan(-1101, "Bank UnionPay"));
        run.scan("6901");
        CheckoutNewActivity checkout = run.openCheckout();
        PayActivity pay = payWithCode(checkout, -11111111, "6212345678901234567");
        idleUntil(pay::isFinishing);
        handBack(checkout, pay);
        idleUntil(checkout::isFinishing);
        // The code is paid under -1101, one of the three bank methods, chosen by the code's wallet
        // rather than saved under the combined tile.
        assertEquals(Collections.singletonList("-1101 3.50"), CheckoutRun.payments());
    }

    @Test
    public void aPayCodeThatNamesACustomerPutsTheCustomerOnTheSale() throws IOException {
        JsonObject store = CheckoutRun.store();
        store.add("payCodeCustomers", JsonParser.parseString("[{\"payCode\":\"134567890123456789\",\"customerUid\":7001}]"));
        // The store ties this payer code to customer 7001, and multi_code_pay=true is appended to
        // the till's settings, so entering the code puts that customer on the sale before the pay
        // screen is requested.
        run = new CheckoutRun(store, "multi_code_pay=true\n", payMethod(11, "WeChat", true));
        run.scan("6901");
        CheckoutNewActivity checkout = run.openCheckout();
        run.tapPayMethod(checkout, 11);
        PayCodeActivity codeScreen = run.open(checkout, 220, PayCodeActivity.class);
        ((TextView) codeScreen.findViewById(R.id.input_et)).setText("134567890123456789");
        codeScreen.findViewById(R.id.confirm_btn).performClick();
        handBack(checkout, codeScreen);
        idleUntil(() -> shadowOf(checkout).peekNextStartedActivityForResult() != null);
        // The customer's name is already on the checkout before the pay screen is opened.
        assertEquals("Alice Chan", ((TextView) checkout.findViewById(R.id.customer_name_tv)).getText().toString());
        PayActivity pay = run.open(checkout, 378, PayActivity.class);
        idleUntil(pay::isFinishing);
        handBack(checkout, pay);
        idleUntil(checkout::isFinishing);
        try (Cursor ticket = DatabaseProvider.getDatabase().rawQuery("SELECT customerUid FROM ticket", null)) {
            assertTrue(ticket.moveToFirst());
            // The saved ticket carries the customer found through the pay code.
            assertEquals(7001, ticket.getLong(0));
        }
    }

    @Test
    public void aTravelCustomersCodeIsConfirmedOnTheMultiCodeScreen() throws IOException {
        JsonObject store = CheckoutRun.store();
        store.add("payCodeCustomers", JsonParser.parseString("[{\"payCode\":\"134567890123456789\",\"customerUid\":7002,\"travel\":true}]"));
        store.getAsJsonObject("configs").getAsJsonObject("1001").addProperty("travelEnabled", true);
        // This code's customer is marked travel and travel is on in the store config, so after the
        // code the checkout asks for the multi-code customer screen on 405.
        run = new CheckoutRun(store, "multi_code_pay=true\n", payMethod(11, "WeChat", true));
        run.scan("6901");
        CheckoutNewActivity checkout = run.openCheckout();
        run.tapPayMethod(checkout, 11);
        PayCodeActivity codeScreen = run.open(checkout, 220, PayCodeActivity.class);
        ((TextView) codeScreen.findViewById(R.id.input_et)).setText("134567890123456789");
        codeScreen.findViewById(R.id.confirm_btn).performClick();
        handBack(checkout, codeScreen);
        idleUntil(() -> shadowOf(checkout).peekNextStartedActivityForResult() != null);
        MultiCodeCustomerActivity owner = run.open(checkout, 405, MultiCodeCustomerActivity.class);
        // The confirm button is tapped only once it is shown; confirming puts the travel customer
        // on the sale.
        idleUntil(() -> owner.findViewById(R.id.confirm_btn).getVisibility() == View.VISIBLE);
        owner.findViewById(R.id.confirm_btn).performClick();
        handBack(checkout, owner);
        assertEquals("Bob Lee", ((TextView) checkout.findViewById(R.id.customer_name_tv)).getText().toString());
    }

    private static EditText firstEditText(View view) {
        // Searches the view tree depth first, children in index order, and returns the first
        // EditText found or null if there is none; it is used to reach the trade-number dialog's
        // input field.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
