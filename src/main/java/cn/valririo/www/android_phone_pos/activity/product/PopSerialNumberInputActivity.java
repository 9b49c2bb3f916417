/*
 * Edits a line's serial numbers as free text in the inherited input field, prefilled with the
 * current numbers joined by newlines. On confirm the text is split on any whitespace, not just on
 * newlines. Empty pieces and repeats are dropped, keeping first-seen order, and the result
 * replaces the product's serial list while the quantity becomes its size. For example, "A1\nB2
 * A1\n\n" gives [A1, B2] and a quantity of 2.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.PlainListActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;

/**
 * The serial numbers of a flow-out line (extra "product"), one a line. The line comes back as
 * "product" with its serial numbers and a quantity of one per serial number.
 */
public class PopSerialNumberInputActivity extends PlainListActivity {
    private Product product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        product = (Product) getIntent().getSerializableExtra("product");
        setTitleText(getString(R.string.sn_input_title, product.getSdkProduct().getName()));
        inputEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Read as List<?> because only the items' string forms are needed for the join.
        List<?> sns = product.getSdkProduct().getProductSns();
        if (sns != null) {
            inputEt.setText(TextUtils.join("\n", sns));
        }
        inputEt.setVisibility(View.VISIBLE);
        showConfirm(R.string.confirm);
    }

    @Override
    protected void onConfirm() {
        List<String> sns = new ArrayList<>();
        for (String sn : inputEt.getText().toString().split("\\s+")) {
            // A leading whitespace run makes split return an empty first piece, which this check
            // drops.
            if (!sn.isEmpty() && !sns.contains(sn)) {
                sns.add(sn);
            }
        }
        product.getSdkProduct().setProductSns(sns);
        // If no serial numbers are entered, the quantity becomes 0.
        product.setQty(new BigDecimal(sns.size()));
        finishWith(RESULT_OK, new Intent().putExtra("product", product));
    }
}
