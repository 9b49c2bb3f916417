/*
 * Carries the web orders to ring for; the list is held as given and stays null until the setter
 * runs.
 */
package cn.valririo.www.otto;

import java.util.List;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** New web orders to ring for. */
public class OrderRingEvent {
    private List<ProductOrderAndItems> productOrderAndItemsList;

    public List<ProductOrderAndItems> getProductOrderAndItemsList() {
        return productOrderAndItemsList;
    }

    public void setProductOrderAndItemsList(List<ProductOrderAndItems> productOrderAndItemsList) {
        this.productOrderAndItemsList = productOrderAndItemsList;
    }
}
