package cn.valririo.www.android_phone_pos.activity.hang;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.printer.config.AppState;
import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import checkout.SellingData;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.vo.SdkRestaurantTable;
import settings.HangOrderRepo;

/**
 * The table a sale is hung on, with its remark and number of people: the pick is left in the
 * sale (sellingData.hangTable, tables, remark, receipt), where the main screen's hang button
 * confirms it. A table that already holds a hung order shows it (the sale then joins that order).
 */
public class HangTableActivity extends PopBaseActivity {
    @Bind(R.id.table_ls)
    ListView tableLs;
    @Bind(R.id.remark_et)
    EditText remarkEt;
    @Bind(R.id.people_et)
    EditText peopleEt;
    @Bind(R.id.empty_tv)
    TextView emptyTv;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;

    private final List<SdkRestaurantTable> tables = new ArrayList<>();

    @OnClick(R.id.cancel_btn)
    public void onClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty cart has nothing to hang.
        if (AppState.session.sellingData.products.isEmpty()) {
            showToast(R.string.car_empty);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.activity_hang_table);
        ButterKnife.bind(this);
        setupPopWindow();

        List<String> names = new ArrayList<>();
        for (SdkRestaurantTable table : HangOrderRepo.getTables()) {
            // 2: a hung order waits on the table, 0: free.
            table.setShowState(HangOrderRepo.getHangReceipts(table).isEmpty() ? 0 : 2);
            tables.add(table);
            names.add(getString(table.getShowState() == 0 ? R.string.hang_table_row : R.string.hang_table_busy,
                    table.getRestaurantAreaName(), table.getName()));
        }
        emptyTv.setVisibility(tables.isEmpty() ? View.VISIBLE : View.GONE);
        tableLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        tableLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(tables.get(position));
            }
        });
    }

    private void choose(SdkRestaurantTable table) {
        SellingData sellingData = AppState.session.sellingData;
        sellingData.hangTable = table;
        sellingData.tables = new ArrayList<>();
        sellingData.tables.add(table);
        sellingData.remark = remarkEt.getText().toString().trim();
        if (sellingData.receipt == null) {
            sellingData.receipt = new HangReceipt();
        }
        int people = 1;
        try {
            people = Math.max(1, Integer.parseInt(peopleEt.getText().toString().trim()));
        } catch (NumberFormatException e) {
            // no number typed: one person
        }
        sellingData.receipt.setPeopleNum(people);
        setResult(RESULT_OK);
        finish();
    }
}
