package customer;

import android.app.Activity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import callback.ApiCallback;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.TicketsBySellTicket;

/** The customer as the cloud holds it (its balance and points now, its coupons and cards), and the coupons it redeems. */
public class CustomerSync {

    private static Map<String, Object> customerBody(String customerUid) {
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.put("customerUid", Long.parseLong(customerUid));
        return body;
    }

    /** The customer of that uid, to the callback. */
    public static void queryCustomer(Activity activity, String customerUid, ApiCallback<SdkCustomer> callback) {
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/customer/queryCustomer"),
                customerBody(customerUid), SdkCustomer.class, activity.getClass().getSimpleName() + "-queryCustomer").setCallback(callback));
    }

    /** The customer of that uid, answered on the event bus under the tag. */
    public static void searchCustomer(String customerUid, String tag) {
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/customer/queryCustomer"),
                customerBody(customerUid), SdkCustomer.class, tag));
    }

    /**
     * What the cloud holds of the sale: its refund tickets and whether it is reversed. The request
     * is on the queue; its answer goes to the listeners the caller sets.
     */
    public static ApiRequest<TicketsBySellTicket> getTicketsBySellTicket(long sellTicketUid, String tag) {
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.put("sellTicketUid", sellTicketUid);
        ApiRequest<TicketsBySellTicket> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/ticket/queryTicketsBySellTicket"),
                body, TicketsBySellTicket.class, tag + "queryTicketsBySellTicket");
        ManagerApp.getRequestQueue().add(request);
        return request;
    }

    /** Redeems the customer's coupon; the answer comes on the event bus under the tag. */
    public static void useCoupon(CustomerPromotionCoupon coupon, String tag) {
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.put("code", coupon.getCode());
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/customer/useCoupon"), body, Object.class, tag));
    }

    public static void useCouponWithDiscount(CustomerPromotionCoupon coupon, BigDecimal discount, Object splitInfo, String tag) {
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.put("code", coupon.getCode());
        body.put("discount", discount);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/customer/useCoupon"), body, Object.class, tag));
    }

    /** The customer's coupons not redeemed yet, to the callback. */
    public static void queryCoupons(long customerUid, ApiCallback<CustomerPromotionCoupon[]> callback) {
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/customer/queryCoupons"),
                customerBody(String.valueOf(customerUid)), CustomerPromotionCoupon[].class, "CustomerSync-coupons").setCallback(callback));
    }

    /** The customer's shopping cards (kind "shoppingCards") or prepaid cards ("prepaidCards") that pay today, to the callback. */
    public static void queryCards(String kind, long customerUid, ApiCallback<ShoppingCardCost[]> callback) {
        String path = "shoppingCards".equals(kind) ? "pos/v1/customer/queryShoppingCards" : "pos/v1/customer/queryPrepaidCards";
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, path),
                customerBody(String.valueOf(customerUid)), ShoppingCardCost[].class, "CustomerSync-" + kind).setCallback(callback));
    }
}
