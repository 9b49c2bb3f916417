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
}
