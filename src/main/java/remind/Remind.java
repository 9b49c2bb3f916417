package remind;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** A reminder about a takeout order: the order and what the platform sent. */
public abstract class Remind {
    private final ProductOrderAndItems order;
    private final String content;

    protected Remind(ProductOrderAndItems order, String content) {
        this.order = order;
        this.content = content;
    }

    public ProductOrderAndItems getOrder() {
        return order;
    }

    public String getContent() {
        return content;
    }
}
