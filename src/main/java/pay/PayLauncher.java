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
}
