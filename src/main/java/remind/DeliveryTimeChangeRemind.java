/*
 * A reminder, sent with its text, that a takeout order's delivery time changed.
 */
package remind;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** The order's delivery time changed. */
public class DeliveryTimeChangeRemind extends Remind {

    public DeliveryTimeChangeRemind(ProductOrderAndItems order, String content) {
        super(order, content);
    }
}
