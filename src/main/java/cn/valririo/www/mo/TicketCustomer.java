/*
 * Pairs one SdkCustomer with a string sn in a mutable holder whose setters can replace either part
 * later.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCustomer;

public class TicketCustomer {
    private SdkCustomer sdkCustomer;
    private String sn;

    /**
     * Stores both arguments exactly as given, with no null checks.
     */
    public TicketCustomer(SdkCustomer sdkCustomer, String sn) {
        this.sdkCustomer = sdkCustomer;
        this.sn = sn;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
