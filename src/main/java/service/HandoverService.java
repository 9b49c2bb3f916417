package service;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import app.printer.config.AppState;
import cn.valririo.www.app.ManagerApp;

/** Hands the till over (shift change): the cashier's takings go to the server under the tag. */
public class HandoverService {

    /** amount: the cash the cashier counted (a blind handover), or null. */
    public static void startHandover(Activity activity, String amount, String tag) {
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.put("cashierUid", AppState.getCashierUid());
        if (amount != null) {
            body.put("amount", amount);
        }
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/cashier/handover"), body, Object.class, tag));
    }
}
