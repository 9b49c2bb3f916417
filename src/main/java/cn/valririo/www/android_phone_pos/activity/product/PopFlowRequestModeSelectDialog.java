/*
 * Maps the dialog's three buttons onto the three callbacks of the inherited resultListener: the
 * positive button calls onConfirm, the neutral button calls onClose and the negative button calls
 * onCancel. Each call is skipped while no listener is set.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;

/**
 * How a flow request (goods asked from the parent store) is made: from a template (confirm), by
 * hand (close), or not at all (cancel).
 */
public class PopFlowRequestModeSelectDialog extends BaseDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.mainmerge_flow_request_mode)
                .setPositiveButton(R.string.mainmerge_flow_request_template, (dialog, which) -> {
                    if (resultListener != null) {
                        // The template choice carries no data, so null is passed.
                        resultListener.onConfirm(null);
                    }
                })
                .setNeutralButton(R.string.mainmerge_flow_request_manual, (dialog, which) -> {
                    if (resultListener != null) {
                        // Choosing to make the request by hand is reported through onClose, so a
                        // listener must read onClose as manual entry here.
                        resultListener.onClose();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (resultListener != null) {
                        resultListener.onCancel();
                    }
                })
                .create();
    }
}
