/*
 * Sends the bakery appointment requests to the cloud. Most public methods build a field map and
 * pass it, with the type the answer is parsed into, to the private post. That method lays the
 * fields over a copy of ApiConfig.commonParams and tags the request with the activity's simple
 * class name plus the path. It records the tag when the activity is a BaseActivity and queues the
 * request on ManagerApp's request queue. cancel builds its own request instead and never records
 * its tag. addAppointment passes request type 1 and cancel passes 4; the other calls pass none.
 */
package api;

import android.app.Activity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.ApiCallback;
import callback.ApiRespondCallback;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.appointment.KdsBakePrintInfo;
import cn.valririo.www.vo.AppointmentPayment;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.KdsBakeResult;
import cn.valririo.www.vo.ProductionReceiveStoreConfigDTO;

/** The cloud calls of bakery appointments; each answer goes to the callback. */
public final class AppointmentApi {

    /**
     * Only static calls are offered, so no instance is ever made.
     */
    private AppointmentApi() {
    }

    /** The bakery KDS clients appointment orders can be sent to. */
    public static void getKdsBakes(Activity activity, ApiRespondCallback callback) {
        // An empty field map means only the common parameters are sent; the answer is read as an
        // array of KdsBakeResult.
        post(activity, "pos/v1/appointment/queryKdsBakes", new HashMap<>(), KdsBakeResult[].class, callback);
    }

    /** The stores that produce the given store's appointment orders. */
    public static void getProductionReceiveStoreConfig(Activity activity, long userId, ApiRespondCallback callback) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("userId", userId);
        post(activity, "pos/v1/appointment/queryProductionReceiveStoreConfig", fields, ProductionReceiveStoreConfigDTO.class, callback);
    }

    /**
     * A new appointment (request type 1 in the answer): the customer, the products, when and where
     * it is picked up or delivered, where it is made, what it comes to and the deposit paid.
     */
    public static void addAppointment(Activity activity, long uid, long customerUid, BigDecimal restAmount,
                                      BigDecimal prepayAmount, List<AppointmentPayment> payments, String customerName,
                                      String customerTel, String remarks, SdkGuider guider, String beginDateTime,
                                      String endDateTime, List<Product> products, String customerAddress, String pickupType,
                                      String appointmentNo, BigDecimal discount, String sysAppointmentNo,
                                      BigDecimal depositAmount, List<PrepaidCardCost> prepaidCardCosts, Long pickupStoreId,
                                      Long produceStoreId, ApiRespondCallback callback) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("uid", uid);
        fields.put("customerUid", customerUid);
        fields.put("restAmount", restAmount);
        fields.put("prepayAmount", prepayAmount);
        fields.put("payments", payments);
        fields.put("customerName", customerName);
        fields.put("customerTel", customerTel);
        fields.put("remarks", remarks);
        // With no guider chosen, 0 is sent in place of a guider uid.
        fields.put("beReservedorUid", guider == null ? 0L : guider.getUid());
        fields.put("beginDateTime", beginDateTime);
        fields.put("endDateTime", endDateTime);
        // Each product is turned into a five-key map. An empty list sends an empty items list, and
        // a null list throws at the loop.
        List<Map<String, Object>> items = new ArrayList<>();
        for (Product product : products) {
            Map<String, Object> item = new HashMap<>();
            item.put("productUid", product.getSdkProduct().getUid());
            item.put("name", product.getSdkProduct().getName());
            item.put("quantity", product.getQty());
            item.put("amount", product.getAmount());
            item.put("images", product.getImages());
            items.add(item);
        }
        fields.put("items", items);
        fields.put("customerAddress", customerAddress);
        fields.put("pickupType", pickupType);
        fields.put("appointmentNo", appointmentNo);
        fields.put("discount", discount);
        fields.put("sysAppointmentNo", sysAppointmentNo);
        fields.put("depositAmount", depositAmount);
        fields.put("prepaidCardCosts", prepaidCardCosts);
        fields.put("pickupStoreId", pickupStoreId);
        fields.put("produceStoreId", produceStoreId);
        // Request type 1 lets a callback shared by several calls tell this answer apart; the
        // answer body is left as a plain Object.
        post(activity, "pos/v1/appointment/add", fields, Object.class, callback, 1);
    }

    /** The ticket the appointment's deposit was paid on. */
    public static void updateAppointmentTicket(Activity activity, Appointment appointment, long ticketUid, ApiRespondCallback callback) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("uid", appointment.getUid());
        fields.put("ticketUid", ticketUid);
        post(activity, "pos/v1/appointment/updateTicket", fields, Object.class, callback);
    }

    /** The appointment's kitchen orders, each to its bakery kitchen display. */
    public static void sendBakeKdsPrint(Activity activity, List<KdsBakePrintInfo> printInfos, ApiRespondCallback callback) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("printInfos", printInfos);
        post(activity, "pos/v1/appointment/sendKdsBakePrint", fields, Object.class, callback);
    }

    /** Tells the chain's stores of a new appointment (the answer is not waited for). */
    public static void sendNewAppointmentMessage(Activity activity, String message) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("message", message);
        // With a null callback, post sets an empty response listener, so the answer is received
        // and dropped.
        post(activity, "pos/v1/appointment/sendNewAppointmentMessage", fields, Object.class, null);
    }

    /** Cancels the appointment in the cloud; the callback hears the answer as request type 4. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void cancel(Activity activity, Appointment appointment, ApiCallback callback) {
        // Unlike post, this path neither records its tag with a BaseActivity nor accepts extra
        // fields beyond the uid.
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.put("uid", appointment.getUid());
        String tag = activity.getClass().getSimpleName() + "-pos/v1/appointment/cancel";
        ApiRequest<Appointment> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/appointment/cancel"), body, Appointment.class, tag);
        // The raw callback is cast unchecked to ApiCallback<Appointment>; request type 4 marks the
        // cancel answer.
        ManagerApp.getRequestQueue().add(request.setRequestType(4).setCallback((ApiCallback<Appointment>) callback));
    }

    private static <T> void post(Activity activity, String path, Map<String, Object> fields, Class<T> resultClass,
                                 ApiRespondCallback callback, Integer requestType) {
        // Copying keeps the shared commonParams map unchanged. Because putAll runs second, a field
        // with the same key as a common parameter replaces it.
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.putAll(fields);
        // For example, an activity class OrderActivity and the path pos/v1/appointment/add give
        // the tag OrderActivity-pos/v1/appointment/add.
        String tag = activity.getClass().getSimpleName() + "-" + path;
        // Only BaseActivity subclasses keep the tag; requests from other activities are queued
        // without it being recorded.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addRequestTag(tag);
        }
        ApiRequest<T> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, path), body, resultClass, tag);
        // The request type is null whenever the five-argument overload is used.
        request.setRequestType(requestType);
        // A callback, when given, takes the answer; otherwise a no-op listener is attached in its
        // place.
        ManagerApp.getRequestQueue().add(callback == null ? request.setResponseListener(data -> { }) : request.setCallback(callback));
    }

    private static <T> void post(Activity activity, String path, Map<String, Object> fields, Class<T> resultClass,
                                 ApiRespondCallback callback) {
        // Calls that need no request type come through here with null.
        post(activity, path, fields, resultClass, callback, null);
    }
}
