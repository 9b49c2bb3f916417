/*
 * Shows each payment row of the checkout's pay summary in a list view. The adapter reads the list
 * it is given, not a copy, so changes to that list appear after the view is refreshed. getView
 * reuses a recycled row view when it can, fills in the name, info and formatted result, and tags
 * the clear button with its row so that a click handler can tell which payment to remove.
 */
package checkout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.pay_data.PayInfoData;
import cn.valririo.www.util.NumberUtil;

/**
 * The rows of the checkout's pay summary: name, text and amount; each row's remove button
 * (android:onClick payInfoClear) carries its row as its tag.
 */
public class PayDataAdapter extends BaseAdapter {
    private final Context context;
    private final List<PayInfoData> rows;

    public PayDataAdapter(Context context, List<PayInfoData> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public PayInfoData getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is filled again field by field below, so every field must be set on
        // every call or old values would show.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.adapter_pay_data, parent, false);
        PayInfoData row = rows.get(position);
        ((TextView) view.findViewById(R.id.name_tv)).setText(row.getName());
        ((TextView) view.findViewById(R.id.info_tv)).setText(row.getInfo());
        ((TextView) view.findViewById(R.id.pay_result_tv)).setText(row.getResult() == null ? "" : NumberUtil.formatAmount(row.getResult()));
        // A recycled view gets a new tag each time, so the button always points at the row it now
        // shows.
        view.findViewById(R.id.clear_iv).setTag(row);
        return view;
    }
}
