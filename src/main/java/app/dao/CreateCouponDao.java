/*
 * Keeps the createcoupon table, which is created during DatabaseProvider.open. toValues maps an
 * SdkCreateCoupon to columns for updateCoupon, which rewrites existing rows matched by uid.
 * queryCoupons maps rows back in insertion order.
 */
package app.dao;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;

import java.util.ArrayList;

import cn.valririo.www.mo.SdkCreateCoupon;

/** Coupons a ticket created for its customer (table createcoupon) and whether they were sent. */
public class CreateCouponDao extends BaseDao {
    private static CreateCouponDao instance;

    private CreateCouponDao() {
        tableName = "createcoupon";
    }

    public static synchronized CreateCouponDao getInstance() {
        if (instance == null) {
            instance = new CreateCouponDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        // Unlike the category and coupon tables, this one has no UNIQUE on uid, so several rows
        // may share a uid.
        database.execSQL("CREATE TABLE IF NOT EXISTS createcoupon (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, ticketUid INTEGER, code TEXT, sendState INTEGER);");
        return true;
    }

    /**
     * The keys must match the column names in createTable, since updateCoupon writes exactly these
     * four columns.
     */
    private static ContentValues toValues(SdkCreateCoupon coupon) {
        ContentValues values = new ContentValues();
        values.put("uid", coupon.getUid());
        values.put("ticketUid", coupon.getTicketUid());
        values.put("code", coupon.getCode());
        values.put("sendState", coupon.getSendState());
        return values;
    }

    public int updateCoupon(SdkCreateCoupon coupon) {
        // Every row with the coupon's uid is overwritten, uid column included. The result is the
        // number of rows changed; it is 0 when no row has that uid, and then nothing is inserted.
        return database.update(tableName, toValues(coupon), "uid=?", new String[]{coupon.getUid() + ""});
    }

    public ArrayList<SdkCreateCoupon> queryCoupons(String selection, String[] selectionArgs) {
        ArrayList<SdkCreateCoupon> list = new ArrayList<>();
        // Columns are read by position below. Ordering by id returns coupons in insertion order.
        Cursor cursor = database.query(tableName, new String[]{"uid", "ticketUid", "code", "sendState"}, selection, selectionArgs, null, null, "id");
        while (cursor.moveToNext()) {
            SdkCreateCoupon coupon = new SdkCreateCoupon();
            coupon.setUid(cursor.getLong(0));
            coupon.setTicketUid(cursor.getLong(1));
            coupon.setCode(cursor.getString(2));
            coupon.setSendState(cursor.getInt(3));
            list.add(coupon);
        }
        cursor.close();
        return list;
    }
}
