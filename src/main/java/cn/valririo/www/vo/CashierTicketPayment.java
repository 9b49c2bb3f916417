/*
 * Pairs a customer pay method with the summed amount and the number of payments made with it, as
 * plain mutable fields.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;
public class CashierTicketPayment {
    private SdkCustomerPayMethod sdkCustomerPayMethod;

    public SdkCustomerPayMethod getSdkCustomerPayMethod() {
        return sdkCustomerPayMethod;
    }

    public void setSdkCustomerPayMethod(SdkCustomerPayMethod sdkCustomerPayMethod) {
        this.sdkCustomerPayMethod = sdkCustomerPayMethod;
    }
    /**
     * Null until set, while count is a primitive that starts at 0.
     */
    private BigDecimal amount;
    /** How many payments make the amount. */
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
