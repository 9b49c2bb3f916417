package app.dao

import android.content.ContentValues
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.vo.TicketItemSimpleInfoForStockTaking

/**
 * Keeps what each sold ticket item took from its product's batches (TicketItemBatchForStockTaking),
 * which stock taking sums per batch. Saving an item again replaces its batch rows.
 */
object StockTakingItemWriter : BaseDao() {
    init {
        tableName = "TicketItemBatchForStockTaking"
    }

    override fun createTable(): Boolean {
        database.execSQL("CREATE TABLE IF NOT EXISTS TicketItemBatchForStockTaking (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ticketItemId BIGINT(19), ticketUid BIGINT(19), productUid BIGINT(19), batchNo VARCHAR(32), batchStockCost DECIMAL(10,5));")
        return true
    }

    fun saveItem(item: TicketItemSimpleInfoForStockTaking, ticketUid: Long) {
        database.delete(tableName, "ticketItemId=?", arrayOf(item.id.toString()))
        for (batch in item.batches ?: return) {
            database.insert(tableName, null, ContentValues().apply {
                put("ticketItemId", item.id)
                put("ticketUid", ticketUid)
                put("productUid", item.productUid)
                put("batchNo", batch.batchNo)
                put("batchStockCost", NumberUtil.formatDecimal(batch.batchStockCost))
            })
        }
    }
}
