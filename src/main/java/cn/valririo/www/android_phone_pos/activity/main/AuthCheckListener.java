/*
 * Handles the "product not found" dialog. On confirm, it opens the add-product screen for the
 * scanned input if the logged-in cashier holds the needed permission. Otherwise it shows an
 * authorization dialog, and AuthResultListener opens the same screen once that dialog succeeds.
 * Cancel and close do nothing, so the scan is dropped.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;

import app.printer.config.AppState;

class AuthCheckListener implements BaseDialogFragment.DialogResultListener {
    final BarcodeLookupTask barcodeLookupTask;

    @Override
    public void onCancel() {
    }

    @Override
    public void onClose() {
    }

    /**
     * The intent argument is never read, so BarcodeLookupTask can call this with null.
     */
    @Override
    public void onConfirm(Intent intent) {
        // permission required to add a product
        if (AppState.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
            BarcodeLookupTask task = this.barcodeLookupTask;
            task.mainActivity.openAddProduct(task.event);
            return;
        }
        // The dialog is given the same permission id that the direct check above uses.
        AuthDialogFragment authDialog = AuthDialogFragment.newInstance(1393235727077015344L);
        authDialog.setAuthCallback(new AuthResultListener(this));
        authDialog.show(this.barcodeLookupTask.mainActivity);
    }

    AuthCheckListener(BarcodeLookupTask barcodeLookupTask) {
        this.barcodeLookupTask = barcodeLookupTask;
    }
}
