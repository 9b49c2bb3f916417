package cn.valririo.www.android_phone_pos.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import butterknife.Bind;
import butterknife.ButterKnife;
import cn.valririo.www.android_phone_pos.elc.R;

/**
 * The plainest form of a screen of the larger program that this code does not hold: a title, the
 * rows to pick from (a tap is {@link #onPick}), an optional input and an optional confirm button
 * ({@link #onConfirm}); the screen then finishes with the result its opener reads.
 */
public class PlainListActivity extends BaseActivity {
    @Bind(R.id.list_title_tv)
    TextView titleTv;
    @Bind(R.id.input_et)
    public EditText inputEt;
    @Bind(R.id.list_ls)
    public ListView listLs;
    @Bind(R.id.confirm_btn)
    public Button confirmBtn;

    /** The rows shown, in the order of the positions {@link #onPick} gets. */
    protected final List<String> rows = new ArrayList<>();
    protected ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_list);
        ButterKnife.bind(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listLs.setAdapter(adapter);
        listLs.setOnItemClickListener((parent, view, position, id) -> onPick(position));
    }

    protected void setTitleText(CharSequence title) {
        titleTv.setText(title);
    }

    /** Shows the confirm button with this text. */
    protected void showConfirm(int textRes) {
        confirmBtn.setText(textRes);
        confirmBtn.setVisibility(View.VISIBLE);
    }

    /** The rows changed. */
    protected void showRows(List<String> newRows) {
        rows.clear();
        rows.addAll(newRows);
        adapter.notifyDataSetChanged();
    }

    protected void onPick(int position) {
    }

    public void onClick() {
        onConfirm();
    }

    protected void onConfirm() {
    }

    protected void finishWith(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
