package cn.valririo.www.android_phone_pos.activity.main;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.vo.SdkCashier;

/**
 * More off the price than the cashier may give was authorized: the authorizing cashier's lowest
 * price applies, and the confirmation goes on. Cancel leaves the pop-up open.
 */
class PopProductDiscountActivity$ConfirmActionListener$PriceAuthCallback implements AuthDialogFragment.AuthCallback {
    final PopProductDiscountActivity$ConfirmActionListener listener;

    PopProductDiscountActivity$ConfirmActionListener$PriceAuthCallback(PopProductDiscountActivity$ConfirmActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAuthorized(SdkCashier cashier) {
        listener.owner.lowestPrice = cashier.getLowestPrice();
        listener.onAction(null);
    }

    @Override
    public void onCancel() {
    }
}
