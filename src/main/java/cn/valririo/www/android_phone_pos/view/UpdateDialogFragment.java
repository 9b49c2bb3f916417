/*
 * Shows an upgrade download's progress in a horizontal progress dialog that cannot be cancelled.
 * The progress is kept in a field, so a dialog created later starts at the last value set.
 * setProgress also moves the bar of a dialog that is already showing.
 */
package cn.valririo.www.android_phone_pos.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;

/** The download progress of an app upgrade (0-100). */
public class UpdateDialogFragment extends BaseDialogFragment {
    private int progress;

    public static UpdateDialogFragment newInstance() {
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        // Not cancelable: neither the back key nor a tap outside dismisses it.
        fragment.setCancelable(false);
        return fragment;
    }

    @NonNull
    @Override
    @SuppressWarnings("deprecation")
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireContext());
        dialog.setTitle(getString(R.string.app_upgrade, cn.valririo.www.util.ActionGuard.getDownloadDir()));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A maximum of 100 makes progress a percentage; 45 fills the bar 45%.
        dialog.setMax(100);
        dialog.setProgress(progress);
        return dialog;
    }

    @SuppressWarnings("deprecation")
    public void setProgress(int progress) {
        this.progress = progress;
        // Before onCreateDialog, or after dismissal, getDialog is null, and instanceof is false
        // for null. In those cases only the field is updated.
        if (getDialog() instanceof ProgressDialog) {
            ((ProgressDialog) getDialog()).setProgress(progress);
        }
    }

    public int getProgress() {
        return progress;
    }
}
