package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;

/**
 * Asks one line of text (e.g. the trade number of a payment completed by hand): its title, a
 * warning under it, and the warning confirmed before the text is taken; OK gives the text as the
 * result's "value".
 */
public class CommInputDialog extends BaseDialogFragment {
    private String title;
    private String warningText;
    private String confirmWarning;
    private String confirmText;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWarningText(String warningText) {
        this.warningText = warningText;
    }

    public void setConfirmWarning(String confirmWarning) {
        this.confirmWarning = confirmWarning;
    }

    /** The OK button's text. */
    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        EditText input = new EditText(requireContext());
        input.setHint(warningText);
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (resultListener != null) {
                        resultListener.onCancel();
                    }
                })
                .setPositiveButton(confirmText != null ? confirmText : getString(android.R.string.ok), (dialog, which) -> new AlertDialog.Builder(requireContext())
                        .setMessage(confirmWarning)
                        .setPositiveButton(android.R.string.ok, (confirm, w) -> {
                            if (resultListener != null) {
                                resultListener.onConfirm(new Intent().putExtra("value", input.getText().toString()));
                            }
                        })
                        .show())
                .create();
    }
}
