/*
 * The six-argument constructor fixes the payment id, method, pre-ticket uid, amount, items and job
 * number as final fields; only billInfo and newOnlinePay can change afterwards.
 */
package cn.valririo.www.vo.pay;

import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.mo.AliPayProductItem;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/** What the online pay screen is asked to take: the payment, its method and amount, the sale's lines and the cashier. */
public class PaymentPayRequest implements java.io.Serializable {
    private final String paymentId;
    private final SdkCustomerPayMethod method;
    /**
     * preTicketUid, items and jobNumber have no getters, so they are set here but never read back
     * through this class.
     */
    private final long preTicketUid;
    private final BigDecimal amount;
    private final List<AliPayProductItem> items;
    private final String jobNumber;
    /**
     * Null until setBillInfo is called.
     */
    private String billInfo;
    /**
     * A primitive boolean that stays false until setNewOnlinePay(true) is called.
     */
    private boolean newOnlinePay;

    public PaymentPayRequest(String paymentId, SdkCustomerPayMethod method, long preTicketUid, BigDecimal amount, List<AliPayProductItem> items, String jobNumber) {
        this.paymentId = paymentId;
        this.method = method;
        this.preTicketUid = preTicketUid;
        this.amount = amount;
        this.items = items;
        this.jobNumber = jobNumber;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public SdkCustomerPayMethod getMethod() {
        return method;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getBillInfo() {
        return billInfo;
    }

    public void setBillInfo(String billInfo) {
        this.billInfo = billInfo;
    }

    public boolean getNewOnlinePay() {
        return newOnlinePay;
    }

    public void setNewOnlinePay(boolean newOnlinePay) {
        this.newOnlinePay = newOnlinePay;
    }
}
