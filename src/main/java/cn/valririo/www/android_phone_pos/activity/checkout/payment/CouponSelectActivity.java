/*
 * Lists the coupons the cloud returns for the sale's customer and lets the cashier tick or untick
 * them. It keeps two lists: coupons, as fetched, and taken, which starts from the sale so earlier
 * picks show ticked. onPick flips one entry in taken by code and redraws every row, and onConfirm
 * copies both lists onto the sale.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.payment;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.printer.config.AppState;
import callback.ApiCallback;
import checkout.SellingData;
import cn.valririo.www.android_phone_pos.base.PlainListActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import customer.CustomerSync;

/**
 * The sale's customer's coupons (the checkout's coupon button and coupon rows, request 201): the
 * coupons the cloud holds for the customer, not redeemed yet; a tap takes or leaves one, confirming
 * puts the ones taken on the sale (SellingData.promotionCoupons) and gives RESULT_OK. Without a
 * customer there are none.
 */
public class CouponSelectActivity extends PlainListActivity {
    private final List<CustomerPromotionCoupon> coupons = new ArrayList<>();
    private final List<CustomerPromotionCoupon> taken = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.customer_coupons));
        SellingData sale = AppState.session.sellingData;
        if (sale.customer == null) {
            showToast(R.string.customer_coupons_need_customer);
            finishWith(RESULT_CANCELED, null);
            return;
        }
        // Taken is filled before the query, so the rows drawn after it already show the sale's
        // current picks.
        taken.addAll(sale.promotionCoupons);
        CustomerSync.queryCoupons(sale.customer.getUid(), new ApiCallback<CustomerPromotionCoupon[]>() {
            @Override
            public void success(ApiRespondData<CustomerPromotionCoupon[]> data) {
                // A reply without coupons leaves the list empty and never shows the confirm
                // button, so nothing on the sale changes.
                if (data.getResult() == null) {
                    showToast(data.getAllErrorMessage());
                    return;
                }
                coupons.addAll(Arrays.asList(data.getResult()));
                showCoupons();
                showConfirm(R.string.confirm);
            }

            @Override
            public void error(ApiRespondData<CustomerPromotionCoupon[]> data) {
                showToast(R.string.net_error_warning);
            }
        });
    }

    private boolean isTaken(CustomerPromotionCoupon coupon) {
        for (CustomerPromotionCoupon one : taken) {
            // Matching is by code, because the sale's coupons and the fetched ones need not be the
            // same objects.
            if (one.getCode().equals(coupon.getCode())) {
                return true;
            }
        }
        return false;
    }

    private void showCoupons() {
        List<String> names = new ArrayList<>();
        for (CustomerPromotionCoupon coupon : coupons) {
            names.add((isTaken(coupon) ? "\u2713 " : "") + coupon.getPromotionCoupon().getName() + "  " + coupon.getCode());
        }
        showRows(names);
    }

    @Override
    protected void onPick(int position) {
        CustomerPromotionCoupon coupon = coupons.get(position);
        // removeIf reports whether the code was there. If it was, it is now gone; if not, the
        // coupon is added, so tapping a row twice leaves it as it began.
        if (!taken.removeIf(one -> one.getCode().equals(coupon.getCode()))) {
            taken.add(coupon);
        }
        showCoupons();
    }

    @Override
    protected void onConfirm() {
        SellingData sale = AppState.session.sellingData;
        sale.customerCoupons = new ArrayList<>(coupons);
        // Fresh lists keep later edits to this screen's lists off the sale. A taken coupon that is
        // missing from the fetched list is still kept.
        sale.promotionCoupons = new ArrayList<>(taken);
        finishWith(RESULT_OK, null);
    }
}
