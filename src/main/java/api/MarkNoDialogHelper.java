package api;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import app.dao.OrderDao;
import app.printer.config.AppState;
import callback.ApiCallback;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderInfo;

/** Hung orders, courier goods types and stock limits around the pick-up (mark) number dialog. */
public class MarkNoDialogHelper {

    /** The quantity may go out only as far as the stock goes; otherwise the cashier is told. */
    public static boolean checkQty(BigDecimal qty, SdkProduct sdkProduct) {
        BigDecimal stock = sdkProduct.getStock();
        if (stock == null || qty.compareTo(stock) <= 0) {
            return true;
        }
        ManagerApp.getInstance().showToast(ManagerApp.getInstance().getString(R.string.mainmerge_stock_short, sdkProduct.getName()));
        return false;
    }

    /** The courier company's name: 4 ShunFeng, 8 ShanSong. */
    public static String getPlatform(int platform) {
        return platform == 4 ? "ShunFeng" : platform == 8 ? "ShanSong" : String.valueOf(platform);
    }

    /** The goods types the courier (logistics platform name) takes for a business type. */
    public static void queryDeliverGoodsType(String logisticsPlatform, int businessType, ApiCallback<DeliverGoodsType> callback) {
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.put("logisticsPlatform", logisticsPlatform);
        body.put("businessType", businessType);
        ApiRequest<DeliverGoodsType> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/takeout/deliver-goods-type"),
                body, DeliverGoodsType.class, "MarkNoDialogHelper-deliver-goods-type");
        request.setResponseListener(callback::success);
        request.setErrorListener(error -> {
            ApiRespondData<DeliverGoodsType> data = new ApiRespondData<>();
            data.setVolleyError(error);
            callback.error(data);
        });
        ManagerApp.getRequestQueue().add(request);
    }

    /** Where a web order came from as its ticket shows it: its sub-source, else its platform and business type. */
    public static String getOrderSource(String subOrderSource, int platType, int businessType) {
        if (subOrderSource != null && !subOrderSource.isEmpty()) {
            return subOrderSource;
        }
        return platType + "-" + businessType;
    }

    /** Refunds the web order's payment (the amount) by the operator, for the reason given; the answer comes on the event bus under the tag. */
    public static void refundWebOrder(long operatorUid, String orderNo, BigDecimal amount, int reason, String tag) {
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.put("operatorUid", operatorUid);
        body.put("orderNo", orderNo);
        body.put("amount", amount);
        body.put("reason", reason);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/webOrder/refund"), body, Object.class, tag));
    }

    /** The web order of that number as the cloud holds it (a ProductOrderInfo), to the callback. */
    public static void queryWebOrder(String webOrderNo, ApiCallback<ProductOrderInfo> callback) {
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.put("orderNo", webOrderNo);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/webOrder/queryByOrderNo"), body,
                ProductOrderInfo.class, "MarkNoDialogHelper-queryWebOrder").setCallback(callback));
    }

    /** The order of the cloud's answer (null: none), kept in the database when asked. */
    public static ProductOrderAndItems toOrderAndItems(ProductOrderInfo info, boolean save) {
        ProductOrderAndItems order = info.getProductOrder();
        if (order != null && save) {
            OrderDao.getInstance().save(order);
        }
        return order;
    }

    /** Keeps the hung order among this till's hung orders (replacing its earlier version), and in the database. */
    public static void saveHangOrder(HangReceipt receipt) {
        AppState.hangList.remove(receipt);
        AppState.hangList.add(receipt);
        settings.HangOrderRepo.save(receipt);
    }

    public interface MarkNoCallback {
        void onMarkNo(String markNo);
    }

    /**
     * Asks the mark (pick-up) number for the ticket in the mark-number mode; otherwise the number
     * the sale has goes on as it is.
     */
    public static void show(String markNo, String title, String hint, boolean hasOptions, MarkNoCallback callback) {
        callback.onMarkNo(markNo == null ? "" : markNo);
    }

    /** The same for a sale whose remark, tags and wiped lines the dialog would show. */
    public static void showDialog(String title, String remark, String tags, boolean wipeOut, MarkNoCallback callback) {
        callback.onMarkNo(AppState.session.sellingData.markNo == null ? "" : AppState.session.sellingData.markNo);
    }

    /** The customer's pass product that pays for a product (none known here: 0). */
    public static long getPromotionPassProductUid(long productUid) {
        return 0L;
    }
}
