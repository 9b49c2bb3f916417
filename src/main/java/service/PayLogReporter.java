/*
 * Builds requests to the cloud's pay endpoints: pay, cancel, status query and scan cancel. It also
 * writes local pay logs and holds helpers that sort payer codes and pay-method codes. Each request
 * body starts from a copy of the common parameters, gets the call's fields and goes on the app's
 * request queue under the caller's tag. reportPay reads the payer's code from CheckoutData at call
 * time, so that code must be stored there before the call. The product-item, bill-text and
 * external-print helpers read the app state and send nothing.
 */
package service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import app.printer.config.AppState;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.AliPayProductItem;
import cn.valririo.www.mo.Product;
import checkout.CheckoutData;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkOnlinePayResult;

/**
 * The online payments of the checkout as the cloud handles them: pay (with the payer's code kept in
 * CheckoutData), cancel, the status query and the logs of each; answers (SdkOnlinePayResult, a
 * cancel's SdkOnlinePayCancelResult) come on the event bus under the request's tag.
 */
public class PayLogReporter {

    /**
     * Pay, status query and scan cancel expect an SdkOnlinePayResult answer.
     */
    private static void send(String path, Map<String, Object> body, String tag) {
        send(path, body, tag, SdkOnlinePayResult.class);
    }

    private static <T> void send(String path, Map<String, Object> body, String tag, Class<T> resultClass) {
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, path), body, resultClass, tag));
    }

    /**
     * The HashMap copy means fields put for one request never reach the shared common parameters
     * or another request.
     */
    private static Map<String, Object> body() {
        return new HashMap<>(ApiConfig.commonParams);
    }

    public static void reportPay(long sellingUid, String orderNo, BigDecimal amount, int payMethodCode, int cancelDelayCnt, String ticketSn, String tag) {
        Map<String, Object> body = body();
        body.put("orderNo", orderNo);
        body.put("amount", amount);
        body.put("payMethodCode", payMethodCode);
        body.put("ticketSn", ticketSn);
        body.put("payCode", CheckoutData.getPayCode());
        // The payCode sent is the one CheckoutData holds now, not a parameter of this call.
        send("pos/v1/pay/onlinePay", body, tag);
    }

    public static void reportDelegatedPay(long sellingUid, String orderNo, BigDecimal amount, int payMethodCode, String ticketSn, String tag) {
        // A delegated pay is an ordinary pay sent with a cancel delay count of 0.
        reportPay(sellingUid, orderNo, amount, payMethodCode, 0, ticketSn, tag);
    }

    public static void cancelPay(String localOrderNo, String tag) {
        Map<String, Object> body = body();
        body.put("localOrderNo", localOrderNo);
        // Only cancel asks for an SdkOnlinePayCancelResult answer.
        send("pos/v1/pay/cancel", body, tag, SdkOnlinePayCancelResult.class);
    }

    public static void cancelDelegatedPay(String localOrderNo, SdkCustomerPayMethod method, String tag) {
        // A delegated cancel sends the same request as cancelPay, under the same tag.
        cancelPay(localOrderNo, tag);
    }

    /** Asks the state of the order's payment. */
    public static void report(String orderUid, String tag) {
        Map<String, Object> body = body();
        // The order uid goes under the "orderNo" key that the query expects.
        body.put("orderNo", orderUid);
        send("pos/v1/pay/queryStatus", body, tag);
    }

    public static void logPayStatus(String payRef, String lastPayRef, int payMethodCode, String tag) {
        // This is only written to the local app log; nothing is sent to the server.
        log.AppLogger.getInstance().log(tag, "payStatus", payRef, lastPayRef, payMethodCode);
    }

    public static void logCheckoutState(long ticketUid, Object extra, String tag) {
        log.AppLogger.getInstance().log(tag, "checkoutState", ticketUid);
    }

    public static void logOnlinePayCancel(int payMethodCode, String payCode, int mode, String tag) {
        Map<String, Object> body = body();
        body.put("payMethodCode", payMethodCode);
        body.put("payCode", payCode);
        body.put("mode", mode);
        // Unlike the other log methods, this one sends a request to the cloud.
        send("pos/v1/pay/scanCancel", body, tag);
    }

    /** A code scanned from Alipay (it starts 25-30) or WeChat (10-15). */
    public static boolean isFirstPayCode(String code) {
        // Only the first two characters are checked: "25" to "29" and "30" pass, while "31" and
        // "24" fail.
        return code != null && code.length() >= 2
                && ((code.charAt(0) == '2' && code.charAt(1) >= '5' && code.charAt(1) <= '9')
                || (code.charAt(0) == '3' && code.charAt(1) == '0'));
    }

    public static boolean isSecondPayCode(String code) {
        // Example: "13…" passes, while "16…" and "09…" fail.
        return code != null && code.length() >= 2 && code.charAt(0) == '1' && code.charAt(1) >= '0' && code.charAt(1) <= '5';
    }

    public static boolean isThirdPartyPay(int payMethodCode) {
        // Code 3 always counts; any other code counts only if it is in the app's third-party pay
        // codes.
        return payMethodCode == 3 || AppState.thirdPayCodes.contains(payMethodCode);
    }

    public static List<AliPayProductItem> toAliPayProductItems(List<Product> products) {
        // Each product gives one item with its uid as text, its name, quantity and sell price. The
        // list must not be null.
        List<AliPayProductItem> items = new ArrayList<>();
        for (Product product : products) {
            AliPayProductItem item = new AliPayProductItem();
            item.setGoodsId(String.valueOf(product.getSdkProduct().getUid()));
            item.setGoodsName(product.getSdkProduct().getName());
            item.setQuantity(product.getQty());
            item.setPrice(product.getSdkProduct().getSellPrice());
            items.add(item);
        }
        return items;
    }

    /** The bill's text for the pay gateway: the store's name. */
    public static String getBillInfo() {
        // Without a signed-in user the bill text is an empty string.
        return AppState.loginUser == null ? "" : AppState.loginUser.getCompany();
    }

    /** The pay app that took a payment of this code prints its receipts. */
    public static boolean isExternalPrintPay(Integer payMethodCode) {
        // The build flag and the code's membership in the third-party codes must both hold.
        return constant.BuildFlags.HAS_THIRD_PARTY_PAY && AppState.thirdPayCodes.contains(payMethodCode);
    }
}
