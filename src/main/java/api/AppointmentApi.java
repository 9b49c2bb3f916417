package api;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import callback.ApiCallback;
import callback.ApiRespondCallback;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.KdsBakeResult;
import cn.valririo.www.vo.ProductionReceiveStoreConfigDTO;

/** The cloud calls of bakery appointments; each answer goes to the callback. */
public final class AppointmentApi {

    private AppointmentApi() {
    }

    /** The bakery KDS clients appointment orders can be sent to. */
    public static void getKdsBakes(Activity activity, ApiRespondCallback callback) {
        post(activity, "pos/v1/appointment/queryKdsBakes", new HashMap<>(), KdsBakeResult[].class, callback);
    }

    /** The stores that produce the given store's appointment orders. */
    public static void getProductionReceiveStoreConfig(Activity activity, long userId, ApiRespondCallback callback) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("userId", userId);
        post(activity, "pos/v1/appointment/queryProductionReceiveStoreConfig", fields, ProductionReceiveStoreConfigDTO.class, callback);
    }

    /** Cancels the appointment in the cloud; the callback hears the answer as request type 4. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void cancel(Activity activity, Appointment appointment, ApiCallback callback) {
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.put("uid", appointment.getUid());
        String tag = activity.getClass().getSimpleName() + "-pos/v1/appointment/cancel";
        ApiRequest<Appointment> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/appointment/cancel"), body, Appointment.class, tag);
        ManagerApp.getRequestQueue().add(request.setRequestType(4).setCallback((ApiCallback<Appointment>) callback));
    }

    private static <T> void post(Activity activity, String path, Map<String, Object> fields, Class<T> resultClass,
                                 ApiRespondCallback callback) {
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.putAll(fields);
        String tag = activity.getClass().getSimpleName() + "-" + path;
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addRequestTag(tag);
        }
        ApiRequest<T> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, path), body, resultClass, tag);
        ManagerApp.getRequestQueue().add(request.setCallback(callback));
    }
}
