/*
 * Shows a cursor's product rows as a name and a formatted sell price, reading each row through
 * ProductDao. A tap reports the row's cursor position to the OrderListener, which must map that
 * position back to a product itself.
 */
package mainui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import app.dao.ProductDao;
import app.main.ui.OrderListener;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkProduct;

/** The products of a combo sub-category; a row tap goes to the listener by position. */
public class CategoryProductAdapter extends CursorAdapter {
    private final OrderListener listener;

    public CategoryProductAdapter(Context context, Cursor cursor, OrderListener listener) {
        // Passing false leaves auto-requery off, so the list changes only when the owner gives the
        // adapter a new cursor.
        super(context, cursor, false);
        this.listener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.adapter_category_product, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SdkProduct product = ProductDao.getInstance().readSdkProduct(cursor);
        // Captured now because the shared cursor moves on as other rows are bound, while the click
        // needs this row's position later.
        int position = cursor.getPosition();
        ((TextView) view.findViewById(R.id.name_tv)).setText(product.getName());
        ((TextView) view.findViewById(R.id.price_tv)).setText(NumberUtil.formatPrice(product.getSellPrice()));
        view.setOnClickListener(v -> listener.onItemSelect(position));
    }
}
