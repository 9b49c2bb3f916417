package productgrid;

import android.content.Context;
import android.database.Cursor;

import app.main.ui.ProductListAdapter;
import cn.valririo.www.android_phone_pos.elc.R;

/** The products of a category as picture tiles (the self-checkout layout). */
public class ProductGridAdapter extends ProductListAdapter {
    public ProductGridAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery, R.layout.adapter_main_product_grid);
    }
}
