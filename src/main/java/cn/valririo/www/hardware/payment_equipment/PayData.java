/*
 * Plain mutable holder with one getter and setter per field. Every field starts null and nothing
 * checks them, so the sender must set each field the pay equipment needs before handing the object
 * on.
 */
package cn.valririo.www.hardware.payment_equipment;

import java.math.BigDecimal;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/** A payment handed to pay equipment: the amount, the order number, the pay method and what it shows. */
public class PayData {
    /**
     * BigDecimal keeps the amount exact in decimal, with no binary rounding.
     */
    private BigDecimal amount;
    private String orderNo;
    private SdkCustomerPayMethod paymentType;
    private String orderInfo;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public SdkCustomerPayMethod getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(SdkCustomerPayMethod paymentType) {
        this.paymentType = paymentType;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}
