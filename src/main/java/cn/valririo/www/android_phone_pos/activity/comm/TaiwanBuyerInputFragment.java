/*
 * Builds a dialog with one free-text field and three buttons, each forwarded to the inherited
 * result listener: cancel goes to onCancel, the neutral button to onClose, and OK to onConfirm
 * with the typed text.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;

/** Asks the buyer's tax number for a Taiwan e-invoice; OK gives it as "value", skip closes. */
public class TaiwanBuyerInputFragment extends BaseDialogFragment {

    public static TaiwanBuyerInputFragment newInstance() {
        return new TaiwanBuyerInputFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // No input type, hint or check is set, so any text is accepted and handed back exactly as
        // typed, untrimmed.
        EditText input = new EditText(requireContext());
        return new AlertDialog.Builder(requireContext())
                .setView(input)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    // Each callback is skipped when no listener is attached; the dialog still
                    // closes.
                    if (resultListener != null) {
                        resultListener.onCancel();
                    }
                })
                .setNeutralButton(android.R.string.no, (dialog, which) -> {
                    // The neutral button reports onClose, which is separate from onCancel, so the
                    // receiver can tell skipping apart from backing out.
                    if (resultListener != null) {
                        resultListener.onClose();
                    }
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (resultListener != null) {
                        resultListener.onConfirm(new Intent().putExtra("value", input.getText().toString()));
                    }
                })
                .create();
    }
}
