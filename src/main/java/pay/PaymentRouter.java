package pay;

import android.app.Activity;

import log.AppLogger;

/** Announces a received payment (the pay speaker of the larger program; here its log line). */
public class PaymentRouter {
    private static final PaymentRouter INSTANCE = new PaymentRouter();

    public static PaymentRouter getInstance() {
        return INSTANCE;
    }

    public void request(Activity activity, PaymentRequest request) {
        AppLogger.getInstance().log("PaymentRouter", request.source, request.scene, request.amount);
    }
}
