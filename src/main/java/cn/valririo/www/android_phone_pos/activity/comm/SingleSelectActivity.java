package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;

/**
 * One choice of a list: extras "title", "items" (the entries), "defaultPosition" (the entry
 * chosen now, -1 none) and "showCancel". The entry tapped comes back as RESULT_OK with its
 * position in "defaultPosition".
 */
public class SingleSelectActivity extends PopBaseActivity {
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.item_ls)
    ListView itemLs;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_select);
        ButterKnife.bind(this);
        setupPopWindow();
        Intent intent = getIntent();
        titleTv.setText(intent.getStringExtra("title"));
        cancelBtn.setVisibility(intent.getBooleanExtra("showCancel", true) ? View.VISIBLE : View.GONE);
        String[] items = intent.getStringArrayExtra("items");
        itemLs.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        itemLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, items == null ? new String[0] : items));
        int selected = intent.getIntExtra("defaultPosition", -1);
        if (selected > -1) {
            itemLs.setItemChecked(selected, true);
        }
        itemLs.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> onChosen(position));
    }

    /** The entry at position was tapped: it goes back to the opener. */
    protected void onChosen(int position) {
        setResult(RESULT_OK, new Intent().putExtra("defaultPosition", position));
        finish();
    }

    @OnClick(R.id.cancel_btn)
    public void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
