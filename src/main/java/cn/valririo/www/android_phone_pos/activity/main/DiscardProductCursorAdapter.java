package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.database.Cursor;

import app.main.ui.ProductListAdapter;

/** The products of a category in the discard and adjust-price lists: the product rows of the sale list. */
public class DiscardProductCursorAdapter extends ProductListAdapter {

    public DiscardProductCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }
}
