/*
 * Names one sale guider by its long uid, 0 until set.
 */
package cn.valririo.www.mo;

public class SdkSaleGuider {
    private long guiderUid;

    public long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(long guiderUid) {
        this.guiderUid = guiderUid;
    }
}
