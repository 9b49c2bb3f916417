/*
 * Runs full checkouts through CheckoutRun for sales paid by a coupon, a group-buy voucher, a
 * shopping card or a prepaid card. It then checks the payment and ticket rows in the till's
 * database, and what the cloud reports when asked as another client. Every test calls start()
 * first to build a fresh run with methods 11, 19, 48 and the coupon-pay voucher 50, and tearDown
 * closes that run. Screens the checkout asks for are built by the run from the checkout's own
 * intents, and their results are handed back by hand. So each test opens and returns screens in
 * the order the checkout requests them.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.payment;

import static cn.valririo.www.android_phone_pos.activity.checkout.payment.CheckoutRun.handBack;
import static cn.valririo.www.android_phone_pos.activity.checkout.payment.CheckoutRun.idleUntil;
import static cn.valririo.www.android_phone_pos.activity.checkout.payment.CheckoutRun.payMethod;
import static cn.valririo.www.android_phone_pos.activity.checkout.payment.CheckoutRun.saleCustomer;
import static cn.valririo.www.android_phone_pos.activity.checkout.payment.CheckoutRun.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;

import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.tuangou.TuangouActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/** The customer's coupons, group-buy vouchers, shopping cards and prepaid cards paying from the checkout, as the cloud holds them. */
@RunWith(RobolectricTestRunner.class)
public class CardsAndCouponsPayTest {
    /**
     * Set only by start(); tearDown calls close on it, so every test must call start() before
     * anything else or tearDown fails on a null run.
     */
    private CheckoutRun run;

    @After
    public void tearDown() {
        // close finishes every screen the run opened, destroys the main screen, resets the till's
        // static state and stops the cloud server, so session data such as the sale's customer
        // cannot leak into the next test.
        run.close();
    }

    private void start() throws IOException {
        SdkCustomerPayMethod voucher = payMethod(50, "Group-buy voucher", false);
        // Only method 50 is marked as coupon pay; the tests expect its tile to open the voucher
        // screen, while 19 and 48 open card lists and 11 is the one online method.
        voucher.setCouponPay(true);
        run = new CheckoutRun(CheckoutRun.store(), "", payMethod(11, "WeChat", true), payMethod(19, "Shopping card", false),
                payMethod(48, "Prepaid card", false), voucher);
    }

    /** Takes the customer's first coupon on the coupon screen (201). */
    private void takeFirstCoupon(CheckoutNewActivity checkout) {
        // The coupon button asks for the coupon screen on request 201; open asserts both that
        // request code and the screen class before building the screen.
        checkout.findViewById(R.id.coupon_btn).performClick();
        CouponSelectActivity coupons = run.open(checkout, 201, CouponSelectActivity.class);
        // The coupon list fills from the cloud after the screen starts, so the row is tapped only
        // once both of this customer's coupons are listed.
        idleUntil(() -> coupons.listLs.getAdapter().getCount() == 2);
        tapRow(coupons, 0);
        coupons.findViewById(R.id.confirm_btn).performClick();
        // handBack asserts the coupon screen has finished and delivers its result to the checkout
        // for request 201.
        handBack(checkout, coupons);
    }

    private JsonObject couponsLeft() throws IOException {
        // Asks the cloud which coupons customer 7002 still holds, so a test can see whether the
        // sale redeemed the one it took.
        return run.post("pos/v1/customer/queryCoupons", "{\"userId\":1001,\"customerUid\":7002}");
    }

    @Test
    public void aCouponTakenIsRedeemedAtTheCloudWhenTheSaleIsFinished() throws IOException {
        start();
        saleCustomer(7002, "Bob Lee");
        run.scan("6901");
        CheckoutNewActivity checkout = run.openCheckout();
        takeFirstCoupon(checkout);
        run.payCash(checkout, "3.50");
        CheckoutRun.tapFinish(checkout);
        idleUntil(checkout::isFinishing);
        // The coupon creates no payment row; the only row is cash under method 1, for the whole
        // 3.50 of product 6901.
        assertEquals(Collections.singletonList("1 3.50"), CheckoutRun.payments());
        // Two coupons were listed before the sale and one is left after, so finishing the sale
        // redeemed the first and CP7002-2 remains.
        assertEquals(1, couponsLeft().getAsJsonArray("result").size());
        assertEquals("CP7002-2", couponsLeft().getAsJsonArray("result").get(0).getAsJsonObject().get("code").getAsString());
    }

    @Test
    public void aCouponRedeemedOnAnotherTillIsDroppedAndTheSaleGoesOn() throws IOException {
        start();
        saleCustomer(7002, "Bob Lee");
        run.scan("6901");
        CheckoutNewActivity checkout = run.openCheckout();
        takeFirstCoupon(checkout);
        // Redeems the taken coupon at the cloud after it was picked here but before the finish
        // tap, so the checkout's own redemption meets a coupon that is already used.
        run.post("pos/v1/customer/useCoupon", "{\"userId\":1001,\"code\":\"CP7002-1\"}");
        run.payCash(checkout, "3.50");
        CheckoutRun.tapFinish(checkout);
        idleUntil(checkout::isFinishing);
        // The used coupon is only reported in a toast; the sale still finishes and exactly one
        // ticket is saved.
        assertEquals("coupon CP7002-1 was used already", ShadowToast.getTextOfLatestToast());
        assertEquals(1, CheckoutRun.tickets());
    }

    /** Shows the voucher on the voucher screen (292) the checkout opened. */
    private TuangouActivity addVoucher(CheckoutNewActivity checkout, String code) {
        // Tile 50 opens the voucher screen on request 292. The screen is returned without waiting,
        // so callers either wait for it to finish (known code) or check that it stays open
        // (unknown code).
        run.tapPayMethod(checkout, 50);
        TuangouActivity add = run.open(checkout, 292, TuangouActivity.class);
        ((TextView) add.findViewById(R.id.input_et)).setText(code);
        add.findViewById(R.id.confirm_btn).performClick();
        return add;
    }

    @Test
    public void aGroupBuyVoucherPaysOnceThePlatformVerifiedItAndLeavesWithItsSaleAndCustomer() throws IOException {
        start();
        saleCustomer(7002, "Bob Lee");
        run.scan("6901");
        CheckoutNewActivity checkout = run.openCheckout();
        TuangouActivity add = addVoucher(checkout, "GB100001");
        // The screen finishes by itself once the code is found, and only after its result is
        // handed back does the checkout show the can-finish text in place of an amount.
        idleUntil(add::isFinishing);
        handBack(checkout, add);
        assertEquals(checkout.getString(R.string.can_finish), ((TextView) checkout.findViewById(R.id.real_take_tv)).getText().toString());
        // This first finish tap does not end the sale; the checkout asks for the voucher screen
        // again, now on request 293, to verify the voucher.
        CheckoutRun.tapFinish(checkout);
        TuangouActivity verify = run.open(checkout, 293, TuangouActivity.class);
        idleUntil(verify::isFinishing);
        handBack(checkout, verify);
        // Only this second finish tap, after the verification result is back, ends the sale.
        CheckoutRun.tapFinish(checkout);
        idleUntil(checkout::isFinishing);
        // The voucher pays the full 3.50 as one row under method 50.
        assertEquals(Collections.singletonList("50 3.50"), CheckoutRun.payments());

        // the next sale starts with neither the voucher nor the customer
        run.backToMain();
        run.scan("6902");
        CheckoutNewActivity next = run.openCheckout();
        // The customer put on the first sale has been cleared from the session, so the next sale
        // starts without one.
        assertEquals(null, AppState.session.sellingData.customer);
        // Due is product 6902's full 5.00, so none of the voucher's value carried over to this
        // sale.
        assertEquals("5.00", ((TextView) next.findViewById(R.id.real_take_tv)).getText().toString());
        run.payCash(next, "5.00");
        CheckoutRun.tapFinish(next);
        idleUntil(next::isFinishing);
        // Both sales' rows are kept in insert order: 50 3.50 from the first sale, then cash 1 5.00
        // from the second.
        assertEquals(java.util.Arrays.asList("50 3.50", "1 5.00"), CheckoutRun.payments());
        try (android.database.Cursor tickets = app.dao.DatabaseProvider.getDatabase().rawQuery("SELECT customerUid FROM ticket ORDER BY id", null)) {
            assertTrue(tickets.moveToLast());
            // The highest-id ticket is the second sale's, and its customerUid is 0 because no
            // customer was on it.
            assertEquals(0, tickets.getLong(0));
        }
    }

    @Test
    public void anUnknownVoucherIsRefusedAndOneVerifiedElsewhereKeepsTheSaleOpen() throws IOException {
        start();
        run.scan("6901");
        CheckoutNewActivity checkout = run.openCheckout();
        TuangouActivity unknown = addVoucher(checkout, "GB999999");
        idleUntil(() -> "no group-buy voucher GB999999".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown code only raises a toast and leaves the voucher screen open; it is finished
        // by hand because handBack asserts that the screen is finishing.
        assertFalse(unknown.isFinishing());
        unknown.finish();
        handBack(checkout, unknown);
        TuangouActivity add = addVoucher(checkout, "GB100001");
        idleUntil(add::isFinishing);
        handBack(checkout, add);
        // Verifies the voucher at the cloud from outside after it was added here, so the platform
        // check started by the finish tap finds it already verified.
        run.post("pos/v1/tuangou/verify", "{\"userId\":1001,\"couponCodes\":[\"GB100001\"]}");
        CheckoutRun.tapFinish(checkout);
        TuangouActivity verify = run.open(checkout, 293, TuangouActivity.class);
        idleUntil(verify::isFinishing);
        assertEquals("voucher GB100001 was verified already", ShadowToast.getTextOfLatestToast());
        handBack(checkout, verify);
        CheckoutRun.tapFinish(checkout);
        // After the failed verification, another finish tap leaves the checkout open and no ticket
        // is saved.
        assertFalse(checkout.isFinishing());
        assertEquals(0, CheckoutRun.tickets());
    }

    @Test
    public void theCustomersShoppingCardIsPickedAmongTheCardsThatPayToday() throws IOException {
        start();
        saleCustomer(7004, "Dan Ho");
        run.scan("6901");
        CheckoutNewActivity checkout = run.openCheckout();
        // The customer's card arrives in pendingCard some time after the checkout opens, so tile
        // 19 is tapped only after it is set.
        idleUntil(() -> AppState.session.sellingData.pendingCard != null);
        run.tapPayMethod(checkout, 19);
        CustomerCardsActivity cards = run.open(checkout, 233, CustomerCardsActivity.class);
        // Customer 7004 has two cards that pay today, so tile 19 opens a card list on request 233
        // with both rows, and the first is taken.
        assertEquals(2, cards.listLs.getAdapter().getCount());
        tapRow(cards, 0);
        handBack(checkout, cards);
        CheckoutRun.tapFinish(checkout);
        idleUntil(checkout::isFinishing);
        assertEquals(Collections.singletonList("19 3.50"), CheckoutRun.payments());
    }

    @Test
    public void aCustomersOnlyCardThatPaysTodayPaysAtOnce() throws IOException {
        start();
        saleCustomer(7005, "Eve Lam");
        run.scan("6901");
        CheckoutNewActivity checkout = run.openCheckout();
        idleUntil(() -> AppState.session.sellingData.pendingCard != null);
        // Customer 7005 has a single card that pays today, so tile 19 opens no card list and the
        // finish tap pays the 3.50 with it directly.
        run.tapPayMethod(checkout, 19);
        CheckoutRun.tapFinish(checkout);
        idleUntil(checkout::isFinishing);
        assertEquals(Collections.singletonList("19 3.50"), CheckoutRun.payments());
    }

    @Test
    public void aPrepaidCardPaysWhatItHoldsAndNoMore() throws IOException {
        start();
        saleCustomer(7002, "Bob Lee");
        run.scan("6901");
        // Products 6901 and 6902 make 3.50 + 5.00 = 8.50 due, more than the prepaid card holds.
        run.scan("6902");
        CheckoutNewActivity checkout = run.openCheckout();
        run.tapPayMethod(checkout, 48);
        // Tile 48 opens the prepaid-card list on request 217.
        CustomerCardsActivity tooMuch = run.open(checkout, 217, CustomerCardsActivity.class);
        idleUntil(() -> tooMuch.listLs.getAdapter().getCount() == 1);
        tapRow(tooMuch, 0);
        // The card holds 6.00, short of the 8.50 due, so tapping it shows the short-balance
        // message and the list stays open.
        assertEquals(checkout.getString(R.string.prepaid_card_balance_short, "6.00"), ShadowToast.getTextOfLatestToast());
        assertFalse(tooMuch.isFinishing());
        // Backing out finishes the list so its result can be handed back; the left_iv tap then
        // leaves the checkout.
        tooMuch.onBackPressed();
        handBack(checkout, tooMuch);
        checkout.findViewById(R.id.left_iv).performClick();
        CheckoutRun.idle();

        // Removing product index 1, the 5.00 item, leaves 3.50 due, which the card's 6.00 covers.
        AppState.session.sellingData.products.remove(1);
        CheckoutNewActivity again = run.openCheckout();
        run.tapPayMethod(again, 48);
        CustomerCardsActivity prepaid = run.open(again, 217, CustomerCardsActivity.class);
        idleUntil(() -> prepaid.listLs.getAdapter().getCount() == 1);
        tapRow(prepaid, 0);
        handBack(again, prepaid);
        CheckoutRun.tapFinish(again);
        idleUntil(again::isFinishing);
        // The card pays exactly the 3.50 due, as one row under 48, and no more.
        assertEquals(Collections.singletonList("48 3.50"), CheckoutRun.payments());
    }
}
