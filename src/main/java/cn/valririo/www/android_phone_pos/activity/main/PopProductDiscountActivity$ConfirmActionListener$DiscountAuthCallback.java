package cn.valririo.www.android_phone_pos.activity.main;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.vo.SdkCashier;

/**
 * A discount below the cashier's lowest was authorized: the authorizing cashier's lowest discount
 * applies, and the confirmation goes on. Cancel leaves the pop-up open.
 */
class PopProductDiscountActivity$ConfirmActionListener$DiscountAuthCallback implements AuthDialogFragment.AuthCallback {
    final PopProductDiscountActivity$ConfirmActionListener listener;

    PopProductDiscountActivity$ConfirmActionListener$DiscountAuthCallback(PopProductDiscountActivity$ConfirmActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAuthorized(SdkCashier cashier) {
        listener.owner.lowestDiscount = cashier.getLowestDiscount();
        listener.onAction(null);
    }

    @Override
    public void onCancel() {
    }
}
