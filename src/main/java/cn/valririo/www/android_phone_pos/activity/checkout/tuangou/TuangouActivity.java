/*
 * Looks up one group-buy voucher code the cashier types, or, when started in verify mode, verifies
 * every waiting voucher with the cloud in one request. onCreate chooses the mode. onConfirm sends
 * the prepare request and queues the answer in CouponList.pendingItems before handing it back.
 * verify gathers the codes from ConsumeCouponCache.pendingCoupons and CouponList.pendingItems,
 * lists them on screen, and stores the platform's answers for each queue that holds vouchers. Both
 * paths close the screen through finishWith with the outcome.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.tuangou;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.base.PlainListActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import coupon.ConsumeCouponCache;
import coupon.CouponList;

/**
 * The group-buy vouchers of the sale (TuangouNavigator). Request 292: the voucher code the payer
 * shows is looked up at the group-buy platform (through the cloud); a voucher that pays comes back
 * as "data" (it waits among the coupons to verify, CouponList.pendingItems) with its "payMethod".
 * Request 293: the sale's vouchers waiting are verified together; once they are, the platform's
 * answers are the coupons' results and RESULT_OK comes back; a refused verification leaves them
 * waiting.
 */
public class TuangouActivity extends PlainListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.tuangou_coupon));
        // Verify mode needs both a "payCode" extra and "verify" set to true; with only one of them
        // the screen opens for typing. The early return keeps the input field and confirm button
        // hidden, so the verify screen only lists the codes.
        if (getIntent().hasExtra("payCode") && getIntent().getBooleanExtra("verify", false)) {
            verify();
            return;
        }
        inputEt.setVisibility(View.VISIBLE);
        showConfirm(R.string.confirm);
    }

    /** The group-buy pay method the vouchers pay as: the one given, else the store's of the code given. */
    private SdkCustomerPayMethod payMethod() {
        // An explicit "payMethod" extra wins. Otherwise the first coupon-pay method in
        // AppState.payMethods is used whose code equals "payCode", or any coupon-pay method when
        // payCode is 0 or absent. When nothing matches, the null extra is returned.
        SdkCustomerPayMethod method = (SdkCustomerPayMethod) getIntent().getSerializableExtra("payMethod");
        int code = getIntent().getIntExtra("payCode", 0);
        if (method == null) {
            for (SdkCustomerPayMethod one : AppState.payMethods) {
                if (one.isCouponPay() && (code == 0 || one.getCode() == code)) {
                    return one;
                }
            }
        }
        return method;
    }

    private static Map<String, Object> body() {
        // Each request gets its own copy of the common parameters, so adding couponCode or
        // couponCodes leaves ApiConfig.commonParams unchanged.
        return new HashMap<>(ApiConfig.commonParams);
    }

    @Override
    protected void onConfirm() {
        String code = inputEt.getText().toString().trim();
        // Text that is empty or only whitespace sends no request, because it is trimmed first.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        Map<String, Object> body = body();
        body.put("couponCode", code);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/tuangou/prepare"), body,
                UsePrepareCouponV2.PrepareCoupon.class, TAG + "prepare").setCallback(new callback.ApiCallback<UsePrepareCouponV2.PrepareCoupon>() {
            @Override
            public void success(cn.valririo.www.http.vo.ApiRespondData<UsePrepareCouponV2.PrepareCoupon> data) {
                // A reply without a result shows the server's errors and keeps the screen open for
                // another code.
                if (data.getResult() == null) {
                    showToast(data.getAllErrorMessage());
                    return;
                }
                SdkCustomerPayMethod method = payMethod();
                UsePrepareCouponV2 coupon = new UsePrepareCouponV2();
                coupon.setPrepareCoupon(data.getResult());
                // Each looked-up voucher pays once and carries the chosen method's code. It goes
                // into pendingItems before the screen finishes, so a later verify run includes it.
                coupon.setQty(1);
                coupon.setPayMethodCode(method.getCode());
                CouponList.pendingItems.add(coupon);
                finishWith(RESULT_OK, new Intent().putExtra("data", coupon).putExtra("payMethod", method));
            }

            @Override
            public void error(cn.valririo.www.http.vo.ApiRespondData<UsePrepareCouponV2.PrepareCoupon> data) {
                // A network failure queues nothing and leaves the input open.
                showToast(R.string.net_error_warning);
            }
        }));
    }

    /** Verifies the vouchers waiting, of both kinds, together. */
    private void verify() {
        // Codes of the older kind come first, then the V2 ones, each in queue order. The same list
        // is shown and sent.
        List<String> codes = new ArrayList<>();
        for (UsePrepareCoupon coupon : ConsumeCouponCache.pendingCoupons) {
            codes.add(coupon.getPrepareCoupon().getCouponCode());
        }
        for (UsePrepareCouponV2 coupon : CouponList.pendingItems) {
            codes.add(coupon.getPrepareCoupon().getCouponCode());
        }
        showRows(codes);
        Map<String, Object> body = body();
        body.put("couponCodes", codes);
        body.put("orderSn", getIntent().getStringExtra("sn"));
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/tuangou/verify"), body,
                Object[].class, TAG + "verify").setCallback(new callback.ApiCallback<Object[]>() {
            @Override
            public void success(cn.valririo.www.http.vo.ApiRespondData<Object[]> data) {
                // A refused verification cancels and leaves both queues as they were, so the
                // vouchers stay waiting.
                if (data.getResult() == null) {
                    showToast(data.getAllErrorMessage());
                    finishWith(RESULT_CANCELED, null);
                    return;
                }
                // The answers are copied into one list, and that same list is set on every
                // non-empty queue. With both kinds waiting, each queue holds all the answers.
                List<Object> answers = new ArrayList<>();
                Collections.addAll(answers, data.getResult());
                if (!ConsumeCouponCache.pendingCoupons.isEmpty()) {
                    ConsumeCouponCache.consumeResponses = answers;
                }
                if (!CouponList.pendingItems.isEmpty()) {
                    CouponList.results = answers;
                }
                finishWith(RESULT_OK, null);
            }

            @Override
            public void error(cn.valririo.www.http.vo.ApiRespondData<Object[]> data) {
                // A network failure also cancels without touching the queues.
                showToast(R.string.net_error_warning);
                finishWith(RESULT_CANCELED, null);
            }
        }));
    }
}
