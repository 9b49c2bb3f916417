/*
 * A serializable record of one deposit payment on an appointment, with plain getters and setters
 * and no checks. The pay method is kept as two numbers and a name, and the payment by a local and
 * an external order number.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/** A deposit paid on an appointment: how much, by which pay method, and the payment it was. */
public class AppointmentPayment implements Serializable {
    /**
     * A primitive long, so it reads 0 when never set.
     */
    private long appointmentUid;
    private String paymentId;
    private BigDecimal amount;
    /**
     * Integer rather than int, so these stay null when no value was set, which a caller unboxing
     * them must handle.
     */
    private Integer payMethod;
    private Integer payMethodCode;
    private String payMethodName;
    private String externalOrderNo;
    private String localOrderNo;

    public long getAppointmentUid() { return appointmentUid; }
    public void setAppointmentUid(long appointmentUid) { this.appointmentUid = appointmentUid; }
    public String getPaymentId() { return paymentId; }
    public void setPaymentId(String paymentId) { this.paymentId = paymentId; }
    /**
     * BigDecimal with no scale or sign check here, stored exactly as given.
     */
    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }
    public Integer getPayMethod() { return payMethod; }
    public void setPayMethod(Integer payMethod) { this.payMethod = payMethod; }
    public Integer getPayMethodCode() { return payMethodCode; }
    public void setPayMethodCode(Integer payMethodCode) { this.payMethodCode = payMethodCode; }
    public String getPayMethodName() { return payMethodName; }
    public void setPayMethodName(String payMethodName) { this.payMethodName = payMethodName; }
    public String getExternalOrderNo() { return externalOrderNo; }
    public void setExternalOrderNo(String externalOrderNo) { this.externalOrderNo = externalOrderNo; }
    public String getLocalOrderNo() { return localOrderNo; }
    public void setLocalOrderNo(String localOrderNo) { this.localOrderNo = localOrderNo; }
}
