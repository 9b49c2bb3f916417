/*
 * Reads stock adjustments together with their unit names through one shared instance. Each row is
 * turned into a ProductSellAdjust holding only the adjusted quantity and the unit name.
 */
package app.dao;

import android.database.Cursor;

import java.util.ArrayList;

import cn.valririo.www.mo.ProductSellAdjust;
import cn.valririo.www.util.NumberUtil;

/** The stock adjustments the checks made (table productSellAdjust), the latest first. */
public class DataCenter {
    public static final DataCenter instance = new DataCenter();

    public ArrayList<ProductSellAdjust> query(String selection, String[] selectionArgs) {
        ArrayList<ProductSellAdjust> adjusts = new ArrayList<>();
        // selection is pasted after WHERE, so it must be non-empty SQL and must use the psa or pu
        // alias where column names clash. LEFT JOIN keeps adjustments whose unit has no
        // productUnit row; those get a null unit name. psa.id DESC puts the newest rows first.
        try (Cursor cursor = DatabaseProvider.getDatabase().rawQuery("SELECT psa.adjustQty, pu.name FROM productSellAdjust psa"
                + " LEFT JOIN productUnit pu ON pu.uid=psa.productUnitUid WHERE " + selection + " ORDER BY psa.id DESC", selectionArgs)) {
            while (cursor.moveToNext()) {
                ProductSellAdjust adjust = new ProductSellAdjust();
                adjust.setAdjustQty(NumberUtil.parseDecimal(cursor.getString(0)));
                adjust.setProductUnitName(cursor.getString(1));
                adjusts.add(adjust);
            }
        }
        return adjusts;
    }
}
