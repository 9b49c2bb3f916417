package app.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.NumberUtil;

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

    /**
     * Stores a counted product: the row of its category (syncUid), plan and participant (null: a
     * free check, -1: a zero check) holds the product's count, replacing an earlier count.
     */
    public void save(Product product, Long planUid, Long participantUid) {
        long categoryUid = product.getSdkProduct().getCategoryUid();
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(categoryUid));
        args.add(String.valueOf(product.getSdkProduct().getUid()));
        db().delete("product_check", "syncUid=? AND uid=?" + scope(args, planUid, participantUid), args.toArray(new String[0]));
        ContentValues values = new ContentValues();
        values.put("uid", product.getSdkProduct().getUid());
        values.put("syncUid", categoryUid);
        values.put("name", product.getSdkProduct().getName());
        values.put("planUid", planUid);
        values.put("participantUid", participantUid);
        values.put("stock", NumberUtil.toDbValue(product.getSdkProduct().getStock()));
        values.put("updateStock", NumberUtil.toDbValue(product.getQty()));
        values.put("productUnitUid", product.getProductUnitUid());
        values.put("productUnitName", product.getProductUnitName());
        values.put("updatedDatetime", DateUtil2.getCurrentDateTime());
        db().insert("product_check", null, values);
    }

    /** The plan and participant part of a WHERE (null: ISNULL), their values added to args. */
    private static String scope(List<String> args, Long planUid, Long participantUid) {
        String where = "";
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
        return where;
    }

    /**
     * Rows of the category (-999: of every category) in the plan and participant (null: none);
     * rows whose stockReset is the given value are left out.
     */
    public long count(long categoryUid, Long planUid, Long participantUid, int stockReset) {
        List<String> args = new ArrayList<>();
        String where = "1=1";
        if (categoryUid != -999L) {
            where = "syncUid=?";
            args.add(String.valueOf(categoryUid));
        }
        where += scope(args, planUid, participantUid);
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
