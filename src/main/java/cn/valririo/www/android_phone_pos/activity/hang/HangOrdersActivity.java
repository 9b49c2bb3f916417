/*
 * Lists AppState.hangList through an inner adapter that reads the shared list by position, so rows
 * and taps index the same list. A row tap removes that order through HangOrderRepo and puts it
 * alone into the session before finishing. A row's add button returns the order itself in the
 * result instead. In query mode the activity finishes inside onCreate before any layout is set,
 * checking HangOrderRepo.load() rather than the shared list.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.printer.config.AppState;
import app.printer.config.CurrencyConfig;
import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import settings.HangOrderRepo;

/**
 * The hung orders of this till (AppState.hangList). Tapping one takes it back: it leaves the hung
 * orders and waits in AppState.session.hangReceipts (hasHang), which the main screen merges into
 * the cart when it resumes. Its add button hands it back with result 440 ("hangTable"), for lines
 * to be added to it. Started with "query", the screen only reads the hung orders from the database
 * and answers 176 when there are some.
 */
public class HangOrdersActivity extends PopBaseActivity {
    @Bind(R.id.hang_ls)
    ListView hangLs;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;

    @OnClick(R.id.cancel_btn)
    public void onClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Query mode returns before setContentView, so no views are bound and the screen is never
        // shown.
        if (getIntent().getBooleanExtra("query", false)) {
            // The check reads the repository, not AppState.hangList.
            if (ListUtil.isNotEmpty(HangOrderRepo.load())) {
                setResult(176);
            } else {
                // With no hung orders, the opener gets RESULT_CANCELED and the user sees a toast.
                showToast(R.string.hang_orders_none);
                setResult(RESULT_CANCELED);
            }
            finish();
            return;
        }
        setContentView(R.layout.activity_hang_orders);
        ButterKnife.bind(this);
        setupPopWindow();
        hangLs.setAdapter(new HangAdapter());
        hangLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes AppState.hangList, the same list the adapter draws.
                restore(AppState.hangList.get(position));
            }
        });
    }

    private void restore(HangReceipt receipt) {
        // The order is removed from the repository first, then placed in the session.
        HangOrderRepo.remove(receipt);
        // A fresh list replaces any earlier hangReceipts, so only this order is waiting
        // afterwards.
        AppState.session.hangReceipts = new ArrayList<>();
        AppState.session.hangReceipts.add(receipt);
        // Marks that the session now holds a taken-back order.
        AppState.session.hasHang = true;
        setResult(RESULT_OK);
        finish();
    }

    private void addTo(HangReceipt receipt) {
        Intent intent = new Intent();
        intent.putExtra("hangTable", receipt);
        // 440 differs from RESULT_OK, so the opener can tell add-to apart from take-back and reads
        // the order from "hangTable".
        setResult(440, intent);
        finish();
    }

    class HangAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the shared list on every call rather than keeping a copy.
            return AppState.hangList.size();
        }

        @Override
        public Object getItem(int position) {
            return AppState.hangList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; the name, the amount and the add listener are all set
            // again below, so nothing from the earlier order carries over.
            if (convertView == null) {
                convertView = LayoutInflater.from(HangOrdersActivity.this).inflate(R.layout.adapter_hang_order, parent, false);
            }
            final HangReceipt receipt = AppState.hangList.get(position);
            // Uses the first table's name when the order has tables, otherwise the order number;
            // for example, tables A and B show A.
            String name = ListUtil.isNotEmpty(receipt.getSdkRestaurantTables())
                    ? receipt.getSdkRestaurantTables().get(0).getName() : receipt.getOrderNo();
            // A non-empty remark is folded into the name through the string format.
            if (receipt.getRemark() != null && !receipt.getRemark().isEmpty()) {
                name = getString(R.string.hang_order_remark, name, receipt.getRemark());
            }
            ((TextView) convertView.findViewById(R.id.name_tv)).setText(name);
            ((TextView) convertView.findViewById(R.id.amount_tv)).setText(CurrencyConfig.symbol + NumberUtil.format(receipt.getAmount()));
            // A new listener on each bind captures this row's receipt and replaces the recycled
            // row's old one.
            convertView.findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addTo(receipt);
                }
            });
            return convertView;
        }
    }
}
