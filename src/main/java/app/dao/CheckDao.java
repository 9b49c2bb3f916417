package app.dao;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.SdkProductCK;

/**
 * The products counted in a stock check (table product_check): one row per product (uid) and
 * category (syncUid), of a plan and participant (null for a free check, -1 for a zero check).
 */
public class CheckDao {
    private static CheckDao instance;

    public static synchronized CheckDao getInstance() {
        if (instance == null) {
            instance = new CheckDao();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return DatabaseProvider.getDatabase();
    }

    public List<SdkProductCK> query(String selection, String[] selectionArgs) {
        List<SdkProductCK> checks = new ArrayList<>();
        Cursor cursor = db().query("product_check", new String[]{"uid", "updateStock", "productUnitUid", "productUnitName", "planUid", "participantUid"},
                selection, selectionArgs, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                SdkProductCK check = new SdkProductCK();
                check.setSdkProduct(ProductDao.getInstance().findByUid(cursor.getLong(0)));
                check.setUpdateStock(cursor.isNull(1) ? null : new BigDecimal(cursor.getString(1)));
                check.setProductUnitUid(cursor.isNull(2) ? null : cursor.getLong(2));
                check.setUpdateUnitName(cursor.getString(3));
                check.setPlanUid(cursor.isNull(4) ? null : cursor.getLong(4));
                check.setParticipantUid(cursor.isNull(5) ? null : cursor.getLong(5));
                checks.add(check);
            }
        } finally {
            cursor.close();
        }
        return checks;
    }

    public int delete(String whereClause, String[] whereArgs) {
        return db().delete("product_check", whereClause, whereArgs);
    }

    /** Rows of the category in the plan and participant (null: none); stockReset 2 marks rows counted. */
    public long count(long categoryUid, Long planUid, Long participantUid, int stockReset) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(categoryUid));
        String where = "syncUid=?";
        if (planUid == null) {
            where += " AND planUid ISNULL";
        } else {
            where += " AND planUid=?";
            args.add(String.valueOf(planUid));
        }
        if (participantUid == null) {
            where += " AND participantUid ISNULL";
        } else {
            where += " AND participantUid=?";
            args.add(String.valueOf(participantUid));
        }
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM product_check WHERE " + where + " AND IFNULL(stockReset,0)<>?",
                concat(args, String.valueOf(stockReset)));
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static String[] concat(List<String> args, String last) {
        args.add(last);
        return args.toArray(new String[0]);
    }
}
