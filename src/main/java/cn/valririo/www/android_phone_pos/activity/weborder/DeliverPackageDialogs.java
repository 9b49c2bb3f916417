/*
 * Builds a dialog in code, with no layout file: a parcel count field, a weight field and a
 * needs-packing box, titled with the platform name. Only the OK button reaches the listener,
 * passing the values parsed from both fields and the box state; Cancel just closes the dialog.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.app.Activity;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.util.NumberUtil;

/** Asks for a takeout order's parcel before a courier (the platform named) takes it. */
public class DeliverPackageDialogs {

    public static void show(Activity activity, BigDecimal totalQty, String platform, PopDeliverPackageFragment.PackageConfirmListener listener) {
        EditText numEt = new EditText(activity);
        numEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The count starts at the order's total quantity with trailing zeros dropped, so 3.000
        // shows as 3. toPlainString matters here: 10.00 strips to 1E+1 but shows as 10. A null
        // total leaves the field empty.
        numEt.setText(totalQty == null ? "" : totalQty.stripTrailingZeros().toPlainString());
        EditText weightEt = new EditText(activity);
        weightEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        CheckBox packCb = new CheckBox(activity);
        packCb.setText(R.string.mainmerge_need_pack);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(numEt);
        layout.addView(weightEt);
        layout.addView(packCb);
        new AlertDialog.Builder(activity)
                .setTitle(platform)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onConfirm(
                        NumberUtil.parseDecimal(numEt.getText().toString()),
                        NumberUtil.parseDecimal(weightEt.getText().toString()),
                        packCb.isChecked()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
