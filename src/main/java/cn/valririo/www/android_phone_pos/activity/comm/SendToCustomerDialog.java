/*
 * Builds a one-field dialog for a decimal amount and reports either the typed text on OK or a
 * cancel, both to the result listener inherited from the base dialog class.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;

/**
 * Sends an appointment to the customer to pay the deposit: the deposit asked for is typed in;
 * confirmed, it comes back as "requirePrepayAmount".
 */
public class SendToCustomerDialog extends BaseDialogFragment {

    public static SendToCustomerDialog newInstance() {
        return new SendToCustomerDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        EditText amountEt = new EditText(requireContext());
        amountEt.setId(R.id.amount_et);
        // This gives a numeric keypad with a decimal point but no minus sign; the field can still
        // be left empty.
        amountEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountEt.setHint(R.string.require_prepay_amount);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.send_to_customer)
                .setView(amountEt)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The listener is optional; without one, the buttons only close the dialog.
                    if (resultListener != null) {
                        // The amount goes back as the raw string, for example "12.5" or "", so
                        // parsing is left to the receiver.
                        resultListener.onConfirm(new Intent().putExtra("requirePrepayAmount", amountEt.getText().toString()));
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    if (resultListener != null) {
                        resultListener.onCancel();
                    }
                })
                .create();
    }
}
