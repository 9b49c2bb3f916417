/*
 * Stores refund lines of pending orders in a local SQLite table. Each PendingOrderRefundItem is
 * flattened by toContentValues for both insert and update, with numeric fields passed through
 * NumberUtil formatters and productAttributes stored as Gson JSON. Writers can replace every row
 * of one order, insert lists, or upsert by uid, which tries an update first and inserts only when
 * nothing matched. Readers map cursor columns by position, so they depend on the column order in
 * createTable. searchWithCategory also joins cate for the weighing flag and re-reads attribute
 * values through ProductAttributeDao.
 */
package app.pendingorder

import android.content.ContentValues
import androidx.core.content.contentValuesOf
import app.dao.BaseDao
import app.dao.ProductAttributeDao
import cn.valririo.www.hostclient.objects.PendingOrderRefundItem
import cn.valririo.www.util.JsonUtils
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.vo.SdkProductAttribute
import com.google.gson.reflect.TypeToken

/**
 * tableName, inherited from BaseDao, is set once in init so every statement in this object targets
 * the pendingOrderRefundItem table.
 */
object PendingOrderRefundItemDao : BaseDao() {
    init {
        tableName = "pendingOrderRefundItem"
    }

    /**
     * Subclassing TypeToken keeps the generic element type at runtime, so Gson rebuilds a List of
     * SdkProductAttribute objects rather than untyped maps.
     */
    private class RefundAttributeListType : TypeToken<List<SdkProductAttribute>>()

    /**
     * Shared by updateItem and insertItem. The id column is left out so SQLite assigns it. On
     * update, uid is rewritten with the same value the row is matched by. A null productAttributes
     * list is written by Gson as the text null.
     */
    private fun PendingOrderRefundItem.toContentValues(): ContentValues =
        contentValuesOf(
            "userId" to userId,
            "uid" to uid,
            "pendingOrderUid" to pendingOrderUid,
            "pendingOrderItemUid" to pendingOrderItemUid,
            "productUid" to productUid,
            "productName" to productName,
            "refundQuantity" to NumberUtil.formatDecimal(refundQuantity),
            "refundTime" to refundTime,
            "createdDateTime" to createdDateTime,
            "updatedDateTime" to updatedDateTime,
            "cashierUid" to cashierUid,
            "updatedBy" to updatedBy,
            "buyPrice" to NumberUtil.formatBuyPrice(buyPrice),
            "systemPrice" to NumberUtil.formatDecimal(systemPrice),
            "sellPrice" to NumberUtil.formatDecimal(sellPrice),
            "customerPrice" to NumberUtil.formatDecimal(customerPrice),
            "barcode" to barcode,
            "remark" to remark,
            "productAttributes" to JsonUtils.getGson().toJson(productAttributes),
            "promotionComboGroupBatchNo" to promotionComboGroupBatchNo,
            "promotionComboGroupUid" to promotionComboGroupUid,
            "promotionComboGroupRuleUid" to promotionComboGroupRuleUid,
            "promotionComboGroupName" to promotionComboGroupName,
            "promotionComboGroupSystemPrice" to NumberUtil.formatDecimal(promotionComboGroupSystemPrice),
            "promotionComboGroupSellPrice" to NumberUtil.formatDecimal(promotionComboGroupSellPrice),
            "promotionComboGroupQuantity" to NumberUtil.formatDecimal(promotionComboGroupQuantity),
        )

    /**
     * IF NOT EXISTS makes this idempotent, so on an existing database it changes nothing and still
     * returns true. The column order here fixes the cursor positions used by both readers: id is
     * 0, uid is 1 and so on, up to promotionComboGroupQuantity at 26. SQLite does not enforce the
     * VARCHAR lengths.
     */
    override fun createTable(): Boolean {
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS $tableName(
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                uid INTEGER NOT NULL,
                userId INT NOT NULL,
                pendingOrderUid INTEGER NOT NULL,
                pendingOrderItemUid INTEGER NOT NULL,
                productUid INTEGER NOT NULL,
                productName VARCHAR(50),
                refundQuantity DECIMAL(10,4),
                refundTime TEXT,
                createdDateTime TEXT,
                updatedDateTime TEXT,
                cashierUid INTEGER,
                updatedBy VARCHAR(255),
                buyPrice DECIMAL,
                systemPrice DECIMAL,
                sellPrice DECIMAL,
                customerPrice DECIMAL,
                barcode VARCHAR(50),
                remark VARCHAR(500),
                productAttributes TEXT,
                promotionComboGroupBatchNo VARCHAR(50),
                promotionComboGroupUid INTEGER,
                promotionComboGroupRuleUid INTEGER,
                promotionComboGroupName VARCHAR(50),
                promotionComboGroupSystemPrice DECIMAL,
                promotionComboGroupSellPrice DECIMAL,
                promotionComboGroupQuantity DECIMAL(10,4)
                );
            """.trimIndent()
        )

        // Serves the per-order delete in replaceAllForOrder and any where clause that filters by
        // pendingOrderUid.
        database.execSQL("CREATE INDEX IF NOT EXISTS `pendingOrderRefundItem_OrderUidIdx` ON `$tableName` (`pendingOrderUid`);")

        return true
    }

    /**
     * The result comes only from insertAll, and the delete count is ignored, so an empty list just
     * clears the order and returns true. A failed insert stops the loop and returns false, and the
     * items after it are not written.
     */
    fun replaceAllForOrder(pendingOrderUid: Long, pendingOrderRefundItems: List<PendingOrderRefundItem>): Boolean {
        database.delete(tableName, "pendingOrderUid=?", arrayOf(pendingOrderUid.toString()))
        return insertAll(pendingOrderRefundItems)
    }

    /**
     * Returns the number of rows matched by uid. uid is not unique in this table, so every row
     * sharing it is overwritten.
     */
    fun updateItem(pendingOrderRefundItem: PendingOrderRefundItem) = database.update(
        tableName,
        pendingOrderRefundItem.toContentValues(),
        "uid=?",
        arrayOf(pendingOrderRefundItem.uid.toString())
    )

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    fun insertItem(pendingOrderRefundItem: PendingOrderRefundItem) = database.insert(
        tableName,
        null,
        pendingOrderRefundItem.toContentValues()
    )

    /**
     * Inserts in list order and returns false at the first item whose insert reports -1; items
     * after it are not attempted.
     */
    fun insertAll(pendingOrderRefundItems: List<PendingOrderRefundItem>): Boolean {
        for (item in pendingOrderRefundItems) {
            if (insertItem(item) <= -1) {
                return false
            }
        }
        return true
    }

    /**
     * Example: for uid 7 with no stored row, update returns 0, so the insert runs and its row id
     * decides the result. When a row already exists, update returns at least 1 and the insert is
     * skipped.
     */
    fun upsertItem(pendingOrderRefundItem: PendingOrderRefundItem): Boolean {
        return updateItem(pendingOrderRefundItem) > 0 || insertItem(pendingOrderRefundItem) > -1
    }

    /**
     * Same stop-at-first-failure loop as insertAll, but each item goes through upsertItem.
     */
    fun upsertAll(pendingOrderRefundItems: List<PendingOrderRefundItem>): Boolean {
        for (item in pendingOrderRefundItems) {
            if (!upsertItem(item)) {
                return false
            }
        }
        return true
    }

    /**
     * 关联 cate 表查询，同时取出商品的称重标识
     */
    fun searchWithCategory(searchKeywords: String, values: Array<String?>): MutableList<PendingOrderRefundItem> {
        val items = mutableListOf<PendingOrderRefundItem>()
        // searchKeywords is pasted after where unchanged, and values bind its ? placeholders in
        // order. Because cate also has productUid, that column must be written as pri.productUid
        // or SQLite rejects it as ambiguous. Through the left join, a refund line with no cate row
        // still appears, and a product with several cate rows yields one item per row.
        val selectSql = "select pri.*, cate.isWeighing from pendingOrderRefundItem pri " +
                "left join cate on pri.productUid=cate.productUid " +
                "where $searchKeywords"
        val cursor = database.rawQuery(selectSql, values)
        cursor?.run {
            if (moveToFirst()) {
                do {
                    val item = PendingOrderRefundItem()
                    // Positions follow pri.* in createTable order, with id at 0 skipped.
                    // isWeighing comes after column 26, so it is looked up by name.
                    item.uid = getLong(1)
                    item.userId = getInt(2)
                    item.pendingOrderUid = getLong(3)
                    item.pendingOrderItemUid = getLong(4)
                    item.productUid = getLong(5)
                    item.productName = getString(6)
                    // The quantity columns are read as text and parsed. The price columns are read
                    // as doubles and converted, and a NULL price reads as 0.0.
                    item.refundQuantity = NumberUtil.parseDecimal(getString(7))
                    item.refundTime = getString(8)
                    item.createdDateTime = getString(9)
                    item.updatedDateTime = getString(10)
                    item.cashierUid = getLong(11)
                    item.updatedBy = getString(12)
                    item.buyPrice = NumberUtil.doubleToDecimal(getDouble(13))
                    item.systemPrice = NumberUtil.doubleToDecimal(getDouble(14))
                    item.sellPrice = NumberUtil.doubleToDecimal(getDouble(15))
                    item.customerPrice = NumberUtil.doubleToDecimal(getDouble(16))
                    item.barcode = getString(17)
                    item.remark = getString(18)
                    // A NULL or empty column leaves productAttributes as constructed. The stored
                    // text null parses to null, and that null is assigned.
                    getString(19)?.let {
                        if (it.isNotEmpty()) {
                            val productAttributes: List<SdkProductAttribute>? = JsonUtils.getGson().fromJson<List<SdkProductAttribute>?>(it, RefundAttributeListType().type)?.apply {
                                forEach {
                                    // Runs one ProductAttributeDao query per attribute on every
                                    // row. Only the first match's attributeValue is copied, and no
                                    // match leaves originalAttributeValue untouched.
                                    val list = ProductAttributeDao.getInstance().queryAttributes("uid=?", arrayOf(it.uid.toString()))
                                    if (!list.isEmpty()) {
                                        it.originalAttributeValue = list[0].attributeValue
                                    }
                                }
                            }
                            item.productAttributes = productAttributes
                        }
                    }
                    item.promotionComboGroupBatchNo = getString(20)
                    item.promotionComboGroupUid = getLong(21)
                    item.promotionComboGroupRuleUid = getLong(22)
                    item.promotionComboGroupName = getString(23)
                    item.promotionComboGroupSystemPrice = NumberUtil.doubleToDecimal(getDouble(24))
                    item.promotionComboGroupSellPrice = NumberUtil.doubleToDecimal(getDouble(25))
                    item.promotionComboGroupQuantity = NumberUtil.parseDecimal(getString(26))
                    // Example: isWeighing 1 gives true. A value of 0, any other value, or NULL
                    // from a missing cate row (read by getInt as 0) gives false.
                    item.weighing = getInt(getColumnIndex("isWeighing")) == 1
                    items.add(item)
                } while (moveToNext())
            }
            cursor.close()
        }
        return items
    }

    fun search(searchKeywords: String, values: Array<String?>): MutableList<PendingOrderRefundItem> {
        val items = mutableListOf<PendingOrderRefundItem>()
        // A plain query without the join. Only columns 1 to 10, uid through updatedDateTime, are
        // mapped; prices, attributes, promotion fields and weighing stay as a new
        // PendingOrderRefundItem holds them.
        val cursor = database.query(tableName, null, searchKeywords, values, null, null, null)
        cursor?.run {
            if (moveToFirst()) {
                do {
                    val item = PendingOrderRefundItem()
                    item.uid = getLong(1)
                    item.userId = getInt(2)
                    item.pendingOrderUid = getLong(3)
                    item.pendingOrderItemUid = getLong(4)
                    item.productUid = getLong(5)
                    item.productName = getString(6)
                    item.refundQuantity = NumberUtil.parseDecimal(getString(7))
                    item.refundTime = getString(8)
                    item.createdDateTime = getString(9)
                    item.updatedDateTime = getString(10)
                    items.add(item)
                } while (moveToNext())
            }
            cursor.close()
        }
        return items
    }

    fun deleteAll() {
        database.delete(tableName, null, null)
    }

    /**
     * whereClause is passed through unchanged with whereArgs bound to its placeholders, so it can
     * remove rows across several orders.
     */
    fun deleteWhere(whereClause: String, whereArgs: Array<String>) {
        database.delete(tableName, whereClause, whereArgs)
    }
}
