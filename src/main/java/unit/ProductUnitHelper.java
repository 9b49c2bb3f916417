/*
 * Reads a product's enabled unit exchanges joined with their unit names from the local database in
 * one query. It builds one SdkProductUnit per row, picks the base unit and the line's chosen unit,
 * then stores the list, and the base unit if none is set yet, on the product's SdkProduct before
 * returning the pair.
 */
package unit;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.dao.DatabaseProvider;
import cn.leapad.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProductUnit;
import kotlin.Pair;

/** The units a product is counted in. */
public class ProductUnitHelper {

    /**
     * The product's enabled units (base unit first) and the one selected: the line's own unit,
     * else, when needPrimaryUnit, the base unit (else none). The units are also kept on the
     * SdkProduct for its unit price conversions.
     */
    public static Pair<List<SdkProductUnit>, SdkProductUnit> getUnits(Product product, boolean needPrimaryUnit) {
        List<SdkProductUnit> units = new ArrayList<>();
        SdkProductUnit selected = null;
        SdkProductUnit base = null;
        // Ordering by isBase DESC puts base rows first, then the rest in exchange id order;
        // try-with-resources closes the cursor even if a row fails.
        try (Cursor cursor = DatabaseProvider.getDatabase().rawQuery("SELECT pu.uid, pu.name, ex.exchangeQuantity, ex.isBase"
                        + " FROM productUnitExchange ex JOIN productUnit pu ON pu.uid=ex.productUnitUid"
                        + " WHERE ex.productUid=? AND ex.enable=1 ORDER BY ex.isBase DESC, ex.id",
                new String[]{String.valueOf(product.getSdkProduct().getUid())})) {
            while (cursor.moveToNext()) {
                SyncProductUnit syncUnit = new SyncProductUnit();
                syncUnit.setUid(cursor.getLong(0));
                syncUnit.setName(cursor.getString(1));
                SdkProductUnit unit = new SdkProductUnit();
                unit.setUid(syncUnit.getUid());
                unit.setSyncProductUnit(syncUnit);
                // A missing exchange quantity counts as 1; reading it as a string keeps the exact
                // decimal instead of a rounded double.
                unit.setExchangeQuantity(cursor.isNull(2) ? BigDecimal.ONE : new BigDecimal(cursor.getString(2)));
                units.add(unit);
                // Only the first base row counts, so if two rows are flagged base, the one with
                // the lower exchange id wins.
                if (cursor.getInt(3) == 1 && base == null) {
                    base = unit;
                }
                // The null check comes first because the line's unit uid is boxed and unboxing
                // null would throw.
                if (product.getProductUnitUid() != null && product.getProductUnitUid() == syncUnit.getUid()) {
                    selected = unit;
                }
            }
        }
        // Example: units "piece" (base) and "box" (12), line unit null; needPrimaryUnit true gives
        // "piece", false gives null.
        if (selected == null && needPrimaryUnit) {
            selected = base;
        }
        product.getSdkProduct().setProductUnits(units);
        // A base unit already on the SdkProduct is kept; only an empty one is filled, and may stay
        // null when no row is base.
        if (product.getSdkProduct().getBaseUnit() == null) {
            product.getSdkProduct().setBaseUnit(base);
        }
        return new Pair<>(units, selected);
    }
}
