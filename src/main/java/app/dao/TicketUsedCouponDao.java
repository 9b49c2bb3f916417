package app.dao;

import com.tencent.wcdb.Cursor;

import java.util.ArrayList;

import cn.valririo.www.vo.SdkPromotionCoupon;

/** Promotion coupons used on tickets (table ticketusedcoupon). */
public class TicketUsedCouponDao extends BaseDao {
    private static TicketUsedCouponDao instance;

    private TicketUsedCouponDao() {
        tableName = "ticketusedcoupon";
    }

    public static synchronized TicketUsedCouponDao getInstance() {
        if (instance == null) {
            instance = new TicketUsedCouponDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS ticketusedcoupon (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, ticketUid INTEGER, name TEXT);");
        return true;
    }

    public ArrayList<SdkPromotionCoupon> queryUsedCoupons(String selection, String[] selectionArgs) {
        ArrayList<SdkPromotionCoupon> list = new ArrayList<>();
        Cursor cursor = database.query(tableName, new String[]{"uid", "name"}, selection, selectionArgs, null, null, "id");
        while (cursor.moveToNext()) {
            SdkPromotionCoupon coupon = new SdkPromotionCoupon();
            coupon.setUid(cursor.getLong(0));
            coupon.setName(cursor.getString(1));
            list.add(coupon);
        }
        cursor.close();
        return list;
    }
}
