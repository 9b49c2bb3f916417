/*
 * Fills two fields from the opener's extras and shows the mark-number field only for some ticket
 * types. On OK it returns both values trimmed; cancel finishes with RESULT_CANCELED and no data.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;

/**
 * The ticket's remark and, for types 0 and 1 (the checkout asks them before paying), its mark
 * number. OK gives "remark" and "intent_remark", and "intent_markno"; an emptied remark comes back
 * as result 1 (no remark).
 */
public class PopRemarkAndMarkNoActivity extends PopBaseActivity {
    @Bind(R.id.remark_et)
    EditText remarkEt;
    @Bind(R.id.mark_no_et)
    EditText markNoEt;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_remark_and_mark_no);
        ButterKnife.bind(this);
        setupPopWindow();
        // A missing type counts as 2, which hides the mark-number field.
        int type = getIntent().getIntExtra("intent_type", 2);
        // Missing extras leave the fields empty.
        remarkEt.setText(getIntent().getStringExtra("intent_remark"));
        markNoEt.setText(getIntent().getStringExtra("intent_markno"));
        markNoEt.setVisibility(type == 0 || type == 1 ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.ok_btn, R.id.cancel_btn})
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_btn) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String remark = remarkEt.getText().toString().trim();
        Intent result = new Intent();
        // The remark is stored under two keys with the same value, so an opener reading either key
        // gets it.
        result.putExtra("remark", remark);
        result.putExtra("intent_remark", remark);
        result.putExtra("intent_markno", markNoEt.getText().toString().trim());
        // Code 1 applies only when the remark is empty and the mark-number field is hidden; for
        // example, type 0 with an empty remark still answers RESULT_OK and carries the typed mark
        // number.
        setResult(remark.isEmpty() && markNoEt.getVisibility() != View.VISIBLE ? 1 : RESULT_OK, result);
        finish();
    }
}
