/*
 * Reads the coupons used on tickets in two ways: by a caller's selection, as uid and name, or
 * summed per coupon name over the tickets in a time range by joining the ticket table.
 */
package app.dao;

import com.tencent.wcdb.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.TicketUsedCoupon;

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
        // Only uid and name are read, not ticketUid, so callers filter by ticket through the
        // selection.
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

    /**
     * The coupons used on the tickets of a shift (ticket time from start to end), one per name: how
     * many times, and the discount the tickets they were used on got (original less paid amount).
     */
    public List<TicketUsedCoupon> queryUsedCoupons(String start, String end) {
        List<TicketUsedCoupon> list = new ArrayList<>();
        // A ticket's discount is its original amount less its paid amount, or 0 when no original
        // amount was stored: original 50 and paid 42 give 8. Each coupon row joins its ticket
        // separately, so COUNT(*) counts coupon rows, and a ticket's discount is added once for
        // every coupon row it has under that name.
        Cursor cursor = database.rawQuery("SELECT c.name, COUNT(*), SUM(IFNULL(t.originalTotalAmount, t.totalAmount) - t.totalAmount)"
                + " FROM ticketusedcoupon c JOIN ticket t ON t.uid = c.ticketUid"
                + " WHERE t.datetime >= ? AND t.datetime <= ? GROUP BY c.name ORDER BY c.name",
                new String[]{start == null ? "" : start, end == null ? "9999" : end});
        while (cursor.moveToNext()) {
            TicketUsedCoupon coupon = new TicketUsedCoupon();
            coupon.setName(cursor.getString(0));
            coupon.setCount(cursor.getInt(1));
            // A NULL sum, from tickets with no total amount, reads as zero.
            coupon.setTotalDiscountPrice(cursor.isNull(2) ? BigDecimal.ZERO : new BigDecimal(cursor.getString(2)));
            list.add(coupon);
        }
        cursor.close();
        return list;
    }
}
