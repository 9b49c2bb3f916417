/*
 * Carries the new and the cancelled takeout orders of one poll in a single event, so a subscriber
 * handles both together.
 */
package cn.valririo.www.otto;

import java.util.List;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** Takeout orders that came in and that were cancelled since the last poll. */
public class TakeOutOrderEvent {
    private List<ProductOrderAndItems> insertOrderList;
    /**
     * Null until set; either list may be set without the other, so a reader must check both lists
     * for null.
     */
    private List<ProductOrderAndItems> cancelOrderList;

    public List<ProductOrderAndItems> getInsertOrderList() {
        return insertOrderList;
    }

    public void setInsertOrderList(List<ProductOrderAndItems> insertOrderList) {
        this.insertOrderList = insertOrderList;
    }

    public List<ProductOrderAndItems> getCancelOrderList() {
        return cancelOrderList;
    }

    public void setCancelOrderList(List<ProductOrderAndItems> cancelOrderList) {
        this.cancelOrderList = cancelOrderList;
    }
}
