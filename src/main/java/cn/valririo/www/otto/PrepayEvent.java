/*
 * Bundles a prepay's ticket, payments, discount, customer, used coupons and card costs into one
 * mutable bean that the poster fills through setters and subscribers read. Each field keeps its
 * Java default, 0 or null, until it is set.
 */
package cn.valririo.www.otto;

/** A deposit (prepay) taken at the checkout for an appointment (type 0), or the saved ticket of one (type 1). */
public class PrepayEvent {
    private int type;
    /**
     * Stays 0 until set, since the default of a long is 0.
     */
    private long ticketUid;
    private java.util.List<cn.valririo.www.vo.SdkTicketPayment> sdkTicketPayments;
    /**
     * Null until set, so a reader that does arithmetic with it must handle null first.
     */
    private java.math.BigDecimal discountAmount;
    private long customerUid;
    /**
     * Typed as lists of any element, so a reader must know the real element type and cast it;
     * nothing here checks it.
     */
    private java.util.List<?> ticketUsedCoupons;
    private java.util.List<?> prepaidCardCosts;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public java.util.List<cn.valririo.www.vo.SdkTicketPayment> getSdkTicketPayments() {
        return sdkTicketPayments;
    }

    public void setSdkTicketPayments(java.util.List<cn.valririo.www.vo.SdkTicketPayment> sdkTicketPayments) {
        this.sdkTicketPayments = sdkTicketPayments;
    }

    public java.math.BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(java.math.BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public java.util.List<?> getTicketUsedCoupons() {
        return ticketUsedCoupons;
    }

    public void setTicketUsedCoupons(java.util.List<?> ticketUsedCoupons) {
        this.ticketUsedCoupons = ticketUsedCoupons;
    }

    public java.util.List<?> getPrepaidCardCosts() {
        return prepaidCardCosts;
    }

    public void setPrepaidCardCosts(java.util.List<?> prepaidCardCosts) {
        this.prepaidCardCosts = prepaidCardCosts;
    }
}
