package api;

import java.util.HashMap;
import java.util.Map;

import cn.valririo.www.app.ManagerApp;

/** Fetches the products' extra barcodes (one product, several codes) once the main screen starts. */
public class MutiCodeApi {
    public static final String TAG = "MutiCodeApi-init";

    public static void init() {
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/product/multi-codes"), body, Object.class, TAG));
    }

    // A pay code that also names its customer (multi-code pay).
    public interface AuthCallback {
        void onResult(cn.valririo.www.mo.MutiCodeToCustomer customer, Object ext);
    }

    /** Multi-code pay is on for the store (setting multi_code_pay). */
    public static boolean isEnabled() {
        return settings.PosSettings.getBoolean("multi_code_pay", false);
    }

    /** Online pay methods (WeChat 11, Alipay 13) carry multi-codes. */
    public static boolean isMutiCode(int payMethodCode) {
        return payMethodCode == 11 || payMethodCode == 13;
    }

    /** The customer the pay code belongs to, from the cloud (none: null). */
    public static void authMutiCode(int payMethodCode, String payCode, AuthCallback callback) {
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.put("payMethodCode", payMethodCode);
        body.put("payCode", payCode);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/V1/Customer/AuthMutiCodeToCustomer"), body,
                cn.valririo.www.mo.MutiCodeToCustomer.class, "MutiCodeApi-auth").setResponseListener(data -> callback.onResult(data.getResult(), null)));
    }

    public static void reset(boolean clearCustomer, boolean clearCode) {
    }
}
