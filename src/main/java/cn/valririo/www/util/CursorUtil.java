/*
 * Each lookup throws when the cursor lacks the named column. getBigDecimal reads an SQL NULL as
 * zero, while the OrNull readers return null for it.
 */
package cn.valririo.www.util;

import android.database.Cursor;

import java.math.BigDecimal;

/** Reads a column by name; decimals are stored as text. */
public class CursorUtil {

    public static BigDecimal getBigDecimal(Cursor cursor, String column) {
        return NumberUtil.parseDecimal(cursor.getString(cursor.getColumnIndexOrThrow(column)));
    }

    public static BigDecimal getDecimal(Cursor cursor, String column) {
        return getBigDecimal(cursor, column);
    }

    public static BigDecimal getBigDecimalOrNull(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        // Checking isNull first keeps a NULL apart from a stored zero.
        return cursor.isNull(index) ? null : NumberUtil.parseDecimal(cursor.getString(index));
    }

    public static Integer getIntegerOrNull(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }
}
