package cn.valririo.www.vo;

import java.util.List;

/** The cloud's answer to a customer search: the customers found. */
public class SdkCustomerSearch {
    private List<SdkCustomer> sdkCustomers;

    public List<SdkCustomer> getSdkCustomers() {
        return sdkCustomers;
    }
}
