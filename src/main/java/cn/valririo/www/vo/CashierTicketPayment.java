package cn.valririo.www.vo;

public class CashierTicketPayment {
    private SdkCustomerPayMethod sdkCustomerPayMethod;

    public SdkCustomerPayMethod getSdkCustomerPayMethod() {
        return sdkCustomerPayMethod;
    }

    public void setSdkCustomerPayMethod(SdkCustomerPayMethod sdkCustomerPayMethod) {
        this.sdkCustomerPayMethod = sdkCustomerPayMethod;
    }
}
