/*
 * Opens the voucher screen, naming it by class string, in two modes: each open or start overload
 * asks for request 292 with a different set of extras, and startVerify asks for 293 with "verify"
 * set to true. Every public method funnels into the private open, which binds the intent to the
 * screen.
 */
package tuangou;

import android.app.Activity;
import android.content.Intent;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * The group-buy (tuangou) voucher screen (TuangouActivity, the plainest form of the larger
 * program's): its results come back on requests 292 (a voucher added) and 293 (verified).
 */
public class TuangouNavigator {
    /**
     * The screen is named by string, so nothing here references its class; if no activity of this
     * name is declared, startActivityForResult throws ActivityNotFoundException.
     */
    private static final String SCREEN = "cn.valririo.www.android_phone_pos.activity.checkout.tuangou.TuangouActivity";

    private static void open(Activity activity, int requestCode, Intent intent) {
        activity.startActivityForResult(intent.setClassName(activity, SCREEN), requestCode);
    }

    public static void open(Activity activity, int payCode, String orderSn) {
        open(activity, 292, new Intent().putExtra("payCode", payCode).putExtra("sn", orderSn));
    }

    public static void open(Activity activity, SdkCustomerPayMethod payMethod, String orderSn) {
        // The pay method travels as an intent extra, so it is serialized into the intent, and the
        // screen reads it under "payMethod" instead of "payCode".
        open(activity, 292, new Intent().putExtra("payMethod", payMethod).putExtra("sn", orderSn));
    }

    public static void start(Activity activity) {
        open(activity, 292, new Intent());
    }

    public static void start(Activity activity, String extInfo) {
        open(activity, 292, new Intent().putExtra("extInfo", extInfo));
    }

    public static void startVerify(Activity activity, int payCode, String orderSn) {
        open(activity, 293, new Intent().putExtra("payCode", payCode).putExtra("sn", orderSn).putExtra("verify", true));
    }
}
