/*
 * Builds the reversal dialog in code from a remark field and a table checkbox, then reports the
 * pressed button to a listener given at creation. The flags and cashier set through the setters
 * are read only in onCreateDialog, so they must be set before the dialog is created. The listener
 * is held in a plain field, not in the fragment's arguments.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.vo.SdkCashier;

/**
 * Asks how a finished sale is reversed: with a remark, directly or with its lines sold again
 * (reuse, unless that is off for the sale), and (in table service) whether it goes back onto its
 * table; the cashier who allowed it shows in the title.
 */
public class ReverseTicketDialogFragment extends BaseDialogFragment {

    /**
     * Callbacks for the three buttons; the Boolean handed to both reverse callbacks carries the
     * table checkbox's state at the moment of the press.
     */
    public interface ReverseDialogListener {
        void onCancel();

        void onReuseReverse(String remark, Boolean reuse);

        void onDirectReverse(String remark, Boolean reuse);
    }

    private ReverseDialogListener listener;
    private boolean reuseDisabled;
    private boolean tableOptionVisible;
    private SdkCashier cashier;

    /**
     * The only way to attach the listener; the fragment gets no arguments bundle here.
     */
    public static ReverseTicketDialogFragment newInstance(ReverseDialogListener listener) {
        ReverseTicketDialogFragment fragment = new ReverseTicketDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    /**
     * True leaves out the neutral reuse button, so only cancel and direct reversal remain.
     */
    public void setReuseDisabled(boolean reuseDisabled) {
        this.reuseDisabled = reuseDisabled;
    }

    /**
     * False hides the checkbox without unchecking it.
     */
    public void setTableOptionVisible(boolean tableOptionVisible) {
        this.tableOptionVisible = tableOptionVisible;
    }

    /**
     * A null cashier leaves the plain title.
     */
    public void setCashier(SdkCashier cashier) {
        this.cashier = cashier;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        EditText remark = new EditText(requireContext());
        remark.setId(R.id.reverse_remark_et);
        remark.setHint(R.string.history_reverse_remark);
        content.addView(remark);
        CheckBox table = new CheckBox(requireContext());
        table.setId(R.id.reverse_table_cb);
        table.setText(R.string.history_reverse_to_table);
        // The box is checked by default and is still read when hidden, so with the option off both
        // reverse callbacks receive true.
        table.setChecked(true);
        table.setVisibility(tableOptionVisible ? View.VISIBLE : View.GONE);
        content.addView(table);
        String title = getString(R.string.history_reverse_btn);
        if (cashier != null) {
            // The format gets the plain title and the cashier's name as its two arguments.
            title = getString(R.string.history_reverse_allowed_by, title, cashier.getName());
        }
        // The remark and checkbox are read when a button is pressed, not when the dialog is built,
        // so the values reflect what the user entered.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onCancel())
                .setPositiveButton(R.string.history_reverse_direct, (dialog, which) ->
                        listener.onDirectReverse(remark.getText().toString(), table.isChecked()));
        if (!reuseDisabled) {
            builder.setNeutralButton(R.string.history_reverse_reuse, (dialog, which) ->
                    listener.onReuseReverse(remark.getText().toString(), table.isChecked()));
        }
        return builder.create();
    }
}
