package cn.valririo.www.android_phone_pos.activity.history;

import android.content.Intent;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;

/** The table host could not reverse the sale onto its table: once the cashier confirms, the order's screen closes unchanged. */
public class HostReverseFailListener implements BaseDialogFragment.DialogResultListener {
    private final HistoryOrderDetailActivity activity;

    public HostReverseFailListener(HistoryOrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Intent data) {
        activity.finish();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onClose() {
    }
}
