package pay;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.android_phone_pos.activity.history.HistoryOrderDetailActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.outerCoupon.UseOuterCoupon;
import dao.OuterCouponDao;

/** Keeps a second payment from starting while one is under way. */
public class PayGuard {
    private static boolean locked;

    public static synchronized void setLocked(boolean isLocked) {
        locked = isLocked;
    }

    public static synchronized void reset() {
        locked = false;
    }

    /** A payment is under way: another is refused. */
    public static synchronized boolean isPayBlocked(Activity activity) {
        return locked;
    }

    /** A payment under way holds a reverse back; the cashier is told. */
    public static boolean interceptReverse(HistoryOrderDetailActivity activity, Ticket ticket) {
        if (isPayBlocked(activity)) {
            activity.showToast(R.string.history_pay_under_way);
            return true;
        }
        return false;
    }

    /**
     * Cancels the outside parties' coupons the sale used; once the cloud cancelled them they are
     * kept as cancelled (state 2) and the reverse goes on, else the cashier is told why not.
     */
    public static void cancelOuterCoupons(HistoryOrderDetailActivity activity, long ticketUid, List<UseOuterCoupon> coupons) {
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        List<String> codes = new ArrayList<>();
        for (UseOuterCoupon coupon : coupons) {
            codes.add(coupon.getCode());
        }
        body.put("ticketUid", ticketUid);
        body.put("codes", codes);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/outerCoupon/cancel"), body, Object.class,
                "PayGuard-outerCoupon/cancel").setResponseListener(data -> {
                    activity.hideLoading();
                    if (data.isSuccess()) {
                        for (UseOuterCoupon coupon : coupons) {
                            coupon.setState(2);
                            OuterCouponDao.INSTANCE.updateState(coupon.getUid(), 2);
                        }
                        activity.verifyCouponAndReverse(activity.reverseRemark, activity.forceReverse);
                    } else {
                        activity.showToast(data.getAllErrorMessage());
                    }
                }));
    }
}
