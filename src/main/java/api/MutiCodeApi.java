package api;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import app.dao.DatabaseProvider;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;

/**
 * Fetches the products' extra barcodes (one product, several codes) once the main screen starts,
 * and keeps them in the productextbarcodes table that the barcode search reads.
 */
public class MutiCodeApi {
    public static final String TAG = "MutiCodeApi-init";

    /** One extra barcode of a product. */
    static class MutiCode {
        long productUid;
        String extBarcode;
    }

    public static void init() {
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/product/multi-codes"), body, MutiCode[].class, TAG)
                .setResponseListener(MutiCodeApi::save));
    }

    /** The store's extra barcodes replace those kept of the same products. */
    private static void save(ApiRespondData<MutiCode[]> data) {
        if (!data.isSuccess() || data.getResult() == null) {
            return;
        }
        SQLiteDatabase database = DatabaseProvider.getDatabase();
        database.beginTransaction();
        try {
            for (MutiCode code : data.getResult()) {
                database.delete("productextbarcodes", "productUid=?", new String[]{String.valueOf(code.productUid)});
            }
            for (MutiCode code : data.getResult()) {
                ContentValues values = new ContentValues();
                values.put("productUid", code.productUid);
                values.put("extBarcode", code.extBarcode);
                database.insert("productextbarcodes", null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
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
