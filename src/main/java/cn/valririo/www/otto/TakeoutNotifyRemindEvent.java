/*
 * Pairs one takeout order with a reminder's type and text in a mutable bean. The type is a string
 * rather than an int code, so subscribers must compare it with equals.
 */
package cn.valririo.www.otto;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** A takeout reminder (start cooking, delivery time or memo changed) for one order. */
public class TakeoutNotifyRemindEvent {
    private String type;
    /**
     * Free text that goes with the reminder; null until it is set.
     */
    private String info;
    private ProductOrderAndItems productOrderAndItems;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public ProductOrderAndItems getProductOrderAndItems() {
        return productOrderAndItems;
    }

    public void setProductOrderAndItems(ProductOrderAndItems productOrderAndItems) {
        this.productOrderAndItems = productOrderAndItems;
    }
}
