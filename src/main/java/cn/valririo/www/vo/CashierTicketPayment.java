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
    private BigDecimal amount;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
