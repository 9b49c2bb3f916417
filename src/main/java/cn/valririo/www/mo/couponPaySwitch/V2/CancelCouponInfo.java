package cn.valririo.www.mo.couponPaySwitch.V2;

/** How the cancel of one coupon went: its state ("SUCCESS" when cancelled) and why not. */
public class CancelCouponInfo {
    private String cancelCouponState;
    private String desc;

    public String getCancelCouponState() {
        return cancelCouponState;
    }

    public String getDesc() {
        return desc;
    }
}
