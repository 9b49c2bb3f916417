package cn.valririo.www.mo.couponPaySwitch.V2;

import java.util.ArrayList;
import java.util.List;

/** The answer to a coupon pay cancel: how each coupon's cancel went. */
public class CancelCouponInfoResult {
    private List<CancelCouponInfo> cancelCouponInfoList = new ArrayList<>();

    public List<CancelCouponInfo> getCancelCouponInfoList() {
        return cancelCouponInfoList;
    }
}
