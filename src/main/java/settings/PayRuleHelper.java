package settings;

import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** The refund rules of web orders: which payment of a sale goes back through its web order. */
public class PayRuleHelper {

    /** The web order was paid with this pay method (by code, or by name when the order names it). */
    public static boolean isRefundRuleMatched(ProductOrderAndItems webOrder, Integer payMethodCode, String payMethodName) {
        if (webOrder == null || payMethodCode == null) {
            return false;
        }
        for (OrderPayInfo info : webOrder.getOrderPayinfos()) {
            if (info.getPayMethodCode() == payMethodCode) {
                return true;
            }
        }
        return payMethodName != null && payMethodName.equalsIgnoreCase(webOrder.getPaymentMethod());
    }
}
