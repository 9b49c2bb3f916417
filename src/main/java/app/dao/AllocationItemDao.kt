/*
 * A Kotlin singleton holding the allocationItem table. init names the table and createTable
 * creates it if absent. queryByOrderItem reads back, in id order, the quantities recorded against
 * one order line, matched on both of its source keys.
 */
package app.dao

import cn.valririo.www.mo.sorting.AllocationItem
import cn.valririo.www.mo.sorting.NeedAllocationOrderItem
import cn.valririo.www.util.NumberUtil

/** The picking (sorting) done on each order line waiting for allocation (table allocationItem). */
object AllocationItemDao : BaseDao() {
    init {
        tableName = "allocationItem"
    }

    override fun createTable(): Boolean {
        // The quantities are stored as DECIMAL and read back as strings to be parsed.
        database.execSQL("CREATE TABLE IF NOT EXISTS $tableName (id INTEGER PRIMARY KEY AUTOINCREMENT, orderSourceKey TEXT, orderItemSourceKey TEXT," +
                " allocationQuantity DECIMAL, allocationAuxiliaryQuantity DECIMAL);")
        return true
    }

    fun queryByOrderItem(orderItem: NeedAllocationOrderItem): List<AllocationItem> {
        val items = ArrayList<AllocationItem>()
        database.query(tableName, arrayOf("allocationQuantity", "allocationAuxiliaryQuantity"), "orderSourceKey=? AND orderItemSourceKey=?",
            arrayOf(orderItem.orderSourceKey, orderItem.orderItemSourceKey), null, null, "id").use {
            while (it.moveToNext()) {
                items.add(AllocationItem().apply {
                    // A NULL column stays null rather than becoming zero.
                    allocationQuantity = if (it.isNull(0)) null else NumberUtil.parseDecimal(it.getString(0))
                    allocationAuxiliaryQuantity = if (it.isNull(1)) null else NumberUtil.parseDecimal(it.getString(1))
                })
            }
        }
        return items
    }
}
