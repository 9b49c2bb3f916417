package cn.valririo.www.vo.web_order;

/** What goes with a payment's refund: the web order it paid (if any), the ticket, and why. */
public class ProductOrderRefundExtra implements java.io.Serializable {
    private String orderNo;
    private long ticketUid;
    private ProductOrderTradeType tradeType;

    public static ProductOrderRefundExtra buildProductOrderRefundExtra(ProductOrderAndItems webOrder, long ticketUid, ProductOrderTradeType tradeType) {
        ProductOrderRefundExtra extra = new ProductOrderRefundExtra();
        extra.orderNo = webOrder == null ? null : webOrder.getOrderNo();
        extra.ticketUid = ticketUid;
        extra.tradeType = tradeType;
        return extra;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public ProductOrderTradeType getTradeType() {
        return tradeType;
    }
}
