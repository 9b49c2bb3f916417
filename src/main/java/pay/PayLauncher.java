package pay;

import android.app.Activity;
import android.content.Intent;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.activity.checkout.payment.TerminalPayActivity;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * Hands a payment to the third-party pay app or integrated terminal (TerminalPayActivity: the
 * PAX terminal's card sale); its result comes back on the request code given.
 */
public class PayLauncher {

    public static void launchPay(Activity activity, String orderSn, BigDecimal amount, SdkCustomerPayMethod payMethod,
                                 SdkCustomerPayMethod otherMethod, BigDecimal otherAmount, String remark, String orderInfo, int requestCode) {
        Intent intent = new Intent(activity, TerminalPayActivity.class).putExtra("kind", "thirdPay");
        intent.putExtra("sn", orderSn);
        intent.putExtra("amount", amount);
        intent.putExtra("payMethod", payMethod);
        intent.putExtra("otherMethod", otherMethod);
        intent.putExtra("otherAmount", otherAmount);
        intent.putExtra("remark", remark);
        intent.putExtra("orderInfo", orderInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    private static Intent operation(Activity activity, int operation, String sn, long ticketUid) {
        return new Intent().setClassName(activity, "cn.valririo.www.android_phone_pos.activity.checkout.payment.ThirdPayActivity")
                .putExtra("operation", operation).putExtra("sn", sn).putExtra("ticketUid", ticketUid);
    }

    /** Gives the sale's payment (amount, pay code) back on the pay app; it answers on request 16841 (operation 16843). */
    public static void reverse(Activity activity, String sn, long ticketUid, BigDecimal amount, Integer payMethodCode) {
        activity.startActivityForResult(operation(activity, 16843, sn, ticketUid).putExtra("amount", amount).putExtra("payMethodCode", payMethodCode), 16841);
    }

    /** The pay app prints the sale's receipt again; it answers on request 16841 (operation 16848). */
    public static void print(Activity activity, String sn, long ticketUid, Integer payMethodCode) {
        activity.startActivityForResult(operation(activity, 16848, sn, ticketUid).putExtra("payMethodCode", payMethodCode), 16841);
    }

    /** Asks the pay app how the sale's payment went; it answers on request 16841 ("payResultData", "pay_type"). */
    public static void query(Activity activity, String sn, long ticketUid) {
        activity.startActivityForResult(operation(activity, 16844, sn, ticketUid), 16841);
    }
}
