/*
 * Bean holding a single int use time, zero until setUseTime is called.
 */
package cn.valririo.www.vo;

public class SdkCustomerPassProductCost {
    private int useTime;

    public int getUseTime() {
        return useTime;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }
}
