/*
 * Shows a single-choice list in an AlertDialog and reports the checked index to the
 * BaseDialogFragment result listener. newInstance stores the title, button text, items and
 * starting index in the arguments. The listener is set separately through setResultListener; with
 * none set, neither button reports anything.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.vo.SingleItemSelectBean;

/**
 * One choice out of several, confirmed with a button; the result's "defaultPosition" is the index
 * chosen.
 */
public class SingleItemButtonSelectDialog extends BaseDialogFragment {
    private String title;
    private String button;
    private ArrayList<SingleItemSelectBean> items;
    /**
     * The currently checked index. It starts at the given default and changes with each tap on a
     * row.
     */
    private int position;

    public static BaseDialogFragment newInstance(String title, String button, ArrayList<SingleItemSelectBean> items, int defaultPosition) {
        SingleItemButtonSelectDialog dialog = new SingleItemButtonSelectDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("button", button);
        args.putSerializable("items", items);
        args.putInt("defaultPosition", defaultPosition);
        dialog.setArguments(args);
        return dialog;
    }

    /** The choices come from the arguments, so a dialog recreated with its screen has them too. */
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        title = requireArguments().getString("title");
        button = requireArguments().getString("button");
        items = (ArrayList<SingleItemSelectBean>) requireArguments().getSerializable("items");
        position = requireArguments().getInt("defaultPosition");
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            SingleItemSelectBean item = items.get(i);
            // A non-zero id is read as a string resource and takes precedence over the bean's
            // name; an id of 0 falls back to the name.
            names[i] = item.getId() != 0 ? getString(item.getId()) : item.getName();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setSingleChoiceItems(names, position, (dialog, which) -> position = which)
                .setPositiveButton(button, (dialog, which) -> {
                    // Nothing is reported while no row is checked: with a default of -1 and no
                    // tap, confirm closes the dialog without a result.
                    if (resultListener != null && position > -1) {
                        // The index is returned under the same key it arrived with in the
                        // arguments, so the caller reads it back as defaultPosition.
                        resultListener.onConfirm(new Intent().putExtra("defaultPosition", position));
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
