package cn.valririo.www.android_phone_pos.activity.main;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.vo.SdkCashier;

/**
 * Runs once a cashier passes the authorization dialog. It resumes the lookup by passing the
 * original input event to openAddProduct.
 */
class AuthResultListener implements AuthDialogFragment.AuthCallback {
    final AuthCheckListener authCheckListener;

    /**
     * Cancelling does nothing, so the scanned barcode is dropped.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onAuthorized(SdkCashier sdkCashier) {
        BarcodeLookupTask task = this.authCheckListener.barcodeLookupTask;
        task.mainActivity.openAddProduct(task.event);
    }

    AuthResultListener(AuthCheckListener authCheckListener) {
        this.authCheckListener = authCheckListener;
    }
}
