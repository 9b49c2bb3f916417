package remind;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** Start cooking: the order will be fetched at its delivery time. */
public class DeliverTimeRemind extends Remind {

    public DeliverTimeRemind(ProductOrderAndItems order, String content) {
        super(order, content);
    }
}
