/*
 * Keeps the promotionCoupon table, which is created during DatabaseProvider.open. queryCoupons
 * maps any selection of rows to SdkPromotionCoupon objects with uid and name. getCouponPayCodes
 * lists the distinct pay method codes set on coupon rows, read straight from the table by name.
 */
package app.dao;

import android.database.Cursor;

import cn.valririo.www.vo.SdkPromotionCoupon;

import java.util.ArrayList;
import java.util.List;

/** The store's promotion coupons. */
public class CouponDao extends BaseDao {
    private static CouponDao instance;

    /**
     * tableName drives queryCoupons and BaseDao's counting helpers.
     */
    private CouponDao() {
        tableName = "promotionCoupon";
    }

    public static synchronized CouponDao getInstance() {
        if (instance == null) {
            instance = new CouponDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        // UNIQUE(uid) rejects a second coupon row with the same uid. IF NOT EXISTS leaves an
        // existing table as it is.
        database.execSQL("CREATE TABLE IF NOT EXISTS promotionCoupon (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, name TEXT, enable INTEGER, payCode INTEGER, UNIQUE(uid));");
        return true;
    }

    public List<SdkPromotionCoupon> queryCoupons(String selection, String[] selectionArgs) {
        List<SdkPromotionCoupon> coupons = new ArrayList<>();
        // No ORDER BY is given, so matching rows come back in no guaranteed order.
        try (Cursor cursor = database.query(tableName, new String[]{"uid", "name"}, selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                SdkPromotionCoupon coupon = new SdkPromotionCoupon();
                coupon.setUid(cursor.getLong(0));
                coupon.setName(cursor.getString(1));
                coupons.add(coupon);
            }
        }
        return coupons;
    }

    /** The pay method codes that coupons are taken as payment under. */
    public List<Integer> getCouponPayCodes() {
        List<Integer> codes = new ArrayList<>();
        // DISTINCT folds coupons that share a code into one entry, and rows without a payCode are
        // skipped. Two coupons on code 7 plus one with no code give [7].
        try (Cursor cursor = database.rawQuery("SELECT DISTINCT payCode FROM promotionCoupon WHERE payCode IS NOT NULL", null)) {
            while (cursor.moveToNext()) {
                codes.add(cursor.getInt(0));
            }
        }
        return codes;
    }
}
