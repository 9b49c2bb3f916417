/*
 * Shows the caller's names as a checkable list and pre-checks rows from the caller's flags. On OK,
 * it maps the checked row positions back to the caller's serializable items by index and returns
 * them before finishing. The items, names and flags must line up position for position, because
 * only the index ties them together.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;

/**
 * Picks some of a list ("items", shown by "names", "checked" first). OK gives the picked items
 * as the list named "resultKey", with the caller's "target"; none picked comes back as result 1.
 */
public class PopMultiChoiceActivity extends PopBaseActivity {
    @Bind(R.id.choice_lv)
    ListView choiceLv;
    @Bind(R.id.ok_btn)
    Button okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_multi_choice);
        ButterKnife.bind(this);
        setupPopWindow();
        String[] names = getIntent().getStringArrayExtra("names");
        boolean[] checked = getIntent().getBooleanArrayExtra("checked");
        choiceLv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        choiceLv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < names.length; i++) {
            // A missing or shorter checked array leaves the remaining rows unchecked; for example,
            // three names with {true} check only row 0.
            choiceLv.setItemChecked(i, checked != null && i < checked.length && checked[i]);
        }
    }

    @SuppressWarnings("unchecked")
    @OnClick(R.id.ok_btn)
    public void onClick() {
        List<Serializable> items = (List<Serializable>) getIntent().getSerializableExtra("items");
        ArrayList<Serializable> picked = new ArrayList<>();
        // Items are paired with rows by index, so the caller must pass them in the same order as
        // names; an index past the last row is not checked and is skipped.
        for (int i = 0; i < items.size(); i++) {
            if (choiceLv.isItemChecked(i)) {
                picked.add(items.get(i));
            }
        }
        Intent result = new Intent();
        // The list goes under whatever key the caller passed in resultKey, and target is echoed
        // back unchanged, or 0 if it was not given.
        result.putExtra(getIntent().getStringExtra("resultKey"), picked);
        result.putExtra("target", getIntent().getIntExtra("target", 0));
        // For example, with rows 0 and 2 checked the caller gets RESULT_OK and a two-element list;
        // with none checked, the empty list still travels with the result.
        setResult(picked.isEmpty() ? 1 : RESULT_OK, result);
        finish();
    }
}
