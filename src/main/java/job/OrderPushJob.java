package job;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** A takeout order to push to the kitchen printer. */
public class OrderPushJob {
    private final ProductOrderAndItems order;

    public OrderPushJob(ProductOrderAndItems order) {
        this.order = order;
    }

    public ProductOrderAndItems getOrder() {
        return order;
    }
}
