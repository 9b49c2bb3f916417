/*
 * Shows a fixed warning that the network is lost, with a single OK button that reports a confirm
 * to the result listener.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;

/** Tells that the network is lost; its OK goes to the result listener (confirm). */
public class NetWarningDialogFragment extends BaseDialogFragment {

    public static NetWarningDialogFragment newInstance() {
        return new NetWarningDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.warning)
                .setMessage(R.string.net_error_warning)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // There is no value to return, so confirm gets null data. Without a listener,
                    // OK only closes the dialog.
                    if (resultListener != null) {
                        resultListener.onConfirm(null);
                    }
                })
                .create();
    }
}
