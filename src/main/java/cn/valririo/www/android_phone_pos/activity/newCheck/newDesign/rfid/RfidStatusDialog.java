/*
 * A dialog fragment that builds an AlertDialog with the RFID reading message and a single cancel
 * button. Pressing that button and cancelling the dialog (for example with back) both run the same
 * optional close callback, so the caller hears about the close either way. resetStatus puts the
 * reading message back on a dialog that is already showing. dismissSafely lets the caller close
 * the dialog without first checking whether the fragment is still attached.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.rfid;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Shows that RFID tags are being read; closing it tells the listener. */
public class RfidStatusDialog extends BaseDialogFragment {
    /**
     * A static holder that gives callers the Kotlin-style call
     * RfidStatusDialog.Companion.newInstance().
     */
    public static final Companion Companion = new Companion();
    /**
     * A Kotlin no-argument lambda; while it is null, closing the dialog tells no one.
     */
    private Function0<Unit> onCloseListener;

    public static class Companion {
        public RfidStatusDialog newInstance() {
            return new RfidStatusDialog();
        }
    }

    public void setOnCloseListener(Function0<Unit> onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    /** A new read starts: the dialog shows the reading message again. */
    public void resetStatus() {
        // getDialog is null before onCreateDialog and after dismissal, so the instanceof test also
        // works as a null guard and the call then does nothing.
        if (getDialog() instanceof AlertDialog) {
            ((AlertDialog) getDialog()).setMessage(getString(R.string.mainmerge_rfid_mode));
        }
    }

    public void dismissSafely() {
        // Only an attached fragment is dismissed. Allowing state loss lets this run even after the
        // host has saved its state.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.mainmerge_rfid_mode)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (onCloseListener != null) {
                        onCloseListener.invoke();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Calling super first keeps DialogFragment's own handling of the cancel before the
        // listener runs.
        super.onCancel(dialog);
        if (onCloseListener != null) {
            onCloseListener.invoke();
        }
    }
}
