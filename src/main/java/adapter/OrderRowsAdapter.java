/*
 * OrderRowsAdapter fills the adapter_main_product row layout from an in-memory list. Subclasses
 * supply only the name and price text, and the barcode field is always blanked. Each row reports
 * clicks to the OrderListener by position: the row goes to onItemSelect, the image to onItemClick,
 * and the add button to onAddClick together with both image views. The list is kept by reference,
 * so changes to it show after the adapter is notified.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.main.ui.OrderListener;
import cn.valririo.www.android_phone_pos.elc.R;

/** Rows of a list held in memory (name, price, add button), reported to an OrderListener by position. */
abstract class OrderRowsAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> items;
    private final OrderListener listener;

    OrderRowsAdapter(Context context, List<T> items, OrderListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    abstract String name(T item);

    abstract String price(T item);

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are never asked for a position
        // in a missing list.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and a new one is inflated against the parent without
        // being attached to it.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.adapter_main_product, parent, false);
        T item = items.get(position);
        ((TextView) view.findViewById(R.id.product_name_tv)).setText(name(item));
        ((TextView) view.findViewById(R.id.product_barcode_tv)).setText("");
        ((TextView) view.findViewById(R.id.product_price_tv)).setText(price(item));
        ImageView image = view.findViewById(R.id.product_iv);
        ImageView add = view.findViewById(R.id.product_add_iv);
        // Listeners are set again on every bind, because a recycled row must report its new
        // position and not the one it was first drawn for.
        view.setOnClickListener(v -> listener.onItemSelect(position));
        image.setOnClickListener(v -> listener.onItemClick(position));
        add.setOnClickListener(v -> listener.onAddClick(position, image, add));
        return view;
    }
}
