/*
 * Holds one ticket's update as a mutable bean: the ticket's uid, its order numbers and remarks, a
 * force-complete flag, a cash coupon summary, extra info and a list of payments. Each field is
 * read and written only through its own getter and setter, and nothing here checks or combines
 * them.
 */
package cn.valririo.www.vo;

import java.util.List;

public class TicketUpdateItem {
    private long ticketUid;
    private String sn;
    private String localOrderNo;
    private String externalOrderNo;
    private String remarksStr;
    /**
     * A boxed Boolean with three states, null when never set as well as true and false;
     * isForceComplete returns it unchanged, so unboxing a null result throws NullPointerException.
     */
    private Boolean forceComplete;
    private CashCouponPaySummary cashCouponPaySummary;
    private String extInfo;
    /**
     * Null until setUpdateSdkTicketPayments is called; the setter keeps the caller's list itself,
     * so later changes to that list show here.
     */
    private List<SdkTicketPayment> updateSdkTicketPayments;

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public String getRemarksStr() {
        return remarksStr;
    }

    public void setRemarksStr(String remarksStr) {
        this.remarksStr = remarksStr;
    }

    public Boolean isForceComplete() {
        return forceComplete;
    }

    public void setForceComplete(Boolean forceComplete) {
        this.forceComplete = forceComplete;
    }

    public CashCouponPaySummary getCashCouponPaySummary() {
        return cashCouponPaySummary;
    }

    public void setCashCouponPaySummary(CashCouponPaySummary cashCouponPaySummary) {
        this.cashCouponPaySummary = cashCouponPaySummary;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public List<SdkTicketPayment> getUpdateSdkTicketPayments() {
        return updateSdkTicketPayments;
    }

    public void setUpdateSdkTicketPayments(List<SdkTicketPayment> updateSdkTicketPayments) {
        this.updateSdkTicketPayments = updateSdkTicketPayments;
    }
}
