/*
 * Bundles one PendingOrder with lists of PendingOrderItem, PendingOrderPayment and
 * PendingOrderRefundItem, each a plain field set and read through its accessors, with no checks
 * tying them together.
 */
package cn.valririo.www.hostclient.objects;

import java.util.List;

public class PendingOrderExtend {
    private PendingOrder order;
    private List<PendingOrderItem> orderItems;
    private List<PendingOrderPayment> payments;
    private List<PendingOrderRefundItem> refundItems;

    public PendingOrder getOrder() {
        return order;
    }

    public void setOrder(PendingOrder order) {
        this.order = order;
    }

    public List<PendingOrderItem> getOrderItems() {
        return orderItems;
    }

    /**
     * Every setter here keeps the list it is given, not a copy, and a list never set reads as
     * null.
     */
    public void setOrderItems(List<PendingOrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public List<PendingOrderPayment> getPayments() {
        return payments;
    }

    public void setPayments(List<PendingOrderPayment> payments) {
        this.payments = payments;
    }

    public List<PendingOrderRefundItem> getRefundItems() {
        return refundItems;
    }

    public void setRefundItems(List<PendingOrderRefundItem> refundItems) {
        this.refundItems = refundItems;
    }
}
