package api;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dao.TicketUsedCouponDao;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.web_order.ProductOrderRefundExtra;
import listener.PayListener;

/**
 * The cloud calls that give a sale's money back when it is reversed: the coupons it used, a
 * prepaid (deposit) payment, a web order's refund, a general open pay's and an online order's
 * payment. Each answer comes on the event bus under the tag.
 */
public class PrinterRuntimeConfig {

    private static void send(String path, Map<String, Object> body, String tag) {
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, path), body, Object.class, tag));
    }

    private static Map<String, Object> body() {
        return new HashMap<>(ApiConfig.commonParams);
    }

    /**
     * Whether the coupons the sale (its sn) used may go back to the customer: a sale that used none
     * goes on at once; else the cloud checks them and the listener hears its answer.
     */
    public static void verifyCoupons(String sn, PayListener listener) {
        List<SdkPromotionCoupon> coupons = TicketUsedCouponDao.getInstance().queryUsedCoupons("ticketUid IN (SELECT uid FROM ticket WHERE sn=?)", new String[]{sn});
        if (coupons.isEmpty()) {
            listener.success();
            return;
        }
        List<Long> uids = new ArrayList<>();
        for (SdkPromotionCoupon coupon : coupons) {
            uids.add(coupon.getUid());
        }
        Map<String, Object> body = body();
        body.put("sn", sn);
        body.put("couponUids", uids);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/customer/verifyCoupons"), body, Object.class,
                "PrinterRuntimeConfig-verifyCoupons").setResponseListener(data -> {
                    if (data.isSuccess()) {
                        listener.success();
                    } else {
                        listener.error(data.getAllErrorMessage());
                    }
                }));
    }

    /** Gives back a prepaid (deposit) payment of the sale. */
    public static void reversePrePay(String localOrderNo, long ticketUid, BigDecimal amount, String tag) {
        Map<String, Object> body = body();
        body.put("localOrderNo", localOrderNo);
        body.put("ticketUid", ticketUid);
        body.put("amount", amount);
        send("pos/v1/pay/generalPayReverse", body, tag);
    }

    /** Refunds the web order. */
    public static void refundOrder(String orderNo, String tag) {
        Map<String, Object> body = body();
        body.put("orderNo", orderNo);
        send("pos/v1/orderService/orderRefund", body, tag);
    }

    /** Gives back a general open pay: by its local order number, else by the order number. */
    public static void reverseGeneralPay(String localOrderNo, String orderNo, long refundUid, Integer payMethodCode, BigDecimal amount,
                                         String tag, ProductOrderRefundExtra extra) {
        Map<String, Object> body = body();
        body.put("localOrderNo", localOrderNo);
        body.put("orderNo", orderNo);
        body.put("refundUid", refundUid);
        body.put("payMethodCode", payMethodCode);
        body.put("amount", amount);
        body.put("extra", extra);
        send("pos/v1/pay/generalPayReverse", body, tag);
    }

    /** Gives back an online payment: by its local order number, else by the pay order number. */
    public static void reverseOrder(String localOrderNo, String payOrderNo, long refundUid, SdkTicketPayment payment, BigDecimal amount,
                                    String tag, ProductOrderRefundExtra extra) {
        Map<String, Object> body = body();
        body.put("localOrderNo", localOrderNo);
        body.put("payOrderNo", payOrderNo);
        body.put("refundUid", refundUid);
        body.put("payMethodCode", payment.getPayMethodCode());
        body.put("amount", amount);
        body.put("extra", extra);
        send("pos/v1/pay/orderReverse", body, tag);
    }
}
