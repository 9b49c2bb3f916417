/*
 * Holds outside-party coupons per ticket. Each row gets an autoincrement id that is separate from
 * the coupon uid. updateState changes the state of rows by uid, and query reads rows back in id
 * order.
 */
package dao

import android.content.ContentValues
import app.dao.DatabaseProvider
import cn.valririo.www.mo.outerCoupon.UseOuterCoupon

/** The outside parties' coupons used on tickets (table outerCoupon). */
object OuterCouponDao {

    fun createTable() {
        DatabaseProvider.getDatabase().execSQL(
            "CREATE TABLE IF NOT EXISTS outerCoupon (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, ticketUid INTEGER, code TEXT, state INTEGER)"
        )
    }

    fun updateState(uid: Long, state: Int) {
        val values = ContentValues()
        values.put("state", state)
        // Every row carrying this uid gets the new state; if no row matches, the table is
        // unchanged.
        DatabaseProvider.getDatabase().update("outerCoupon", values, "uid=?", arrayOf(uid.toString()))
    }

    fun query(selection: String?, selectionArgs: Array<String>?): List<UseOuterCoupon> {
        val coupons = ArrayList<UseOuterCoupon>()
        // Ordering by the autoincrement id returns rows in the order they were inserted. The
        // indexes 0 to 3 below follow this column array, and use closes the cursor even when
        // reading throws.
        DatabaseProvider.getDatabase().query("outerCoupon", arrayOf("uid", "ticketUid", "code", "state"),
            selection, selectionArgs, null, null, "id").use { cursor ->
            while (cursor.moveToNext()) {
                val coupon = UseOuterCoupon()
                coupon.uid = cursor.getLong(0)
                coupon.ticketUid = cursor.getLong(1)
                coupon.code = cursor.getString(2)
                coupon.state = cursor.getInt(3)
                coupons.add(coupon)
            }
        }
        return coupons
    }
}
