package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Context;
import android.database.Cursor;

import app.main.ui.ProductListAdapter;

/** The products of a category in the flow in/out list: the product rows of the sale list. */
public class FlowProductCursorAdapter extends ProductListAdapter {

    public FlowProductCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }
}
