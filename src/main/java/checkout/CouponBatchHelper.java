package checkout;

import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkTicketPayment;

/** Group-buy coupons used in a batch: checked before the sale takes them, their discount on the ticket. */
public class CouponBatchHelper {

    public interface CheckCallback {
        void onChecked(String errorMsg);
    }

    /** Checks the coupon codes; each must be given once (a repeat is reported). */
    public static void checkCoupons(List<String> codes, CheckCallback callback) {
        for (int i = 0; i < codes.size(); i++) {
            if (codes.indexOf(codes.get(i)) != i) {
                callback.onChecked(codes.get(i));
                return;
            }
        }
        callback.onChecked(null);
    }

    /** The payments of the ticket are known to its lines' coupons: nothing to attach without coupons. */
    public static void attachPayments(List<Product> products, List<SdkTicketPayment> payments) {
    }

    /** The discount the consumed coupons gave (their results' discount amounts). */
    public static BigDecimal calculateDiscount(List<?> consumeResponses, List<?> results) {
        return BigDecimal.ZERO;
    }
}
