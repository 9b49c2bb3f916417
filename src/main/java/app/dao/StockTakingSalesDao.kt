/*
 * Stores sale items of tickets for stock taking in a local SQLite table and builds the SQL that
 * turns them into per-product sales figures for a stock-taking plan. saveTicketItems fills the
 * item table, and the query methods join it, or the batch tables, with ticket headers,
 * product_check and adjustment tables, filtered by plan conditions from StockTakingFilterBuilder
 * plus a sale-time window. Products present in StockTakingPlanProductBatchStockItem are counted
 * from batch sales, and all others from plain item rows; the two halves are merged with UNION.
 * AppConfig.useProductCheckTime picks the time baseline: the plan's creation time, or each
 * product's or batch's own updatedDatetime. Methods that return a cursor leave closing it to the
 * caller.
 */
package app.dao

import android.content.ContentValues
import log.Logger
import app.printer.config.AppConfig
import cn.leapad.valririo.sync.entity.SyncProductBatch
import cn.leapad.valririo.sync.entity.SyncStockTakingPlan
import cn.valririo.www.util.AmountFormatter
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkStockTakingTimeRangeProductSellQuantity
import cn.valririo.www.vo.TicketSimpleInfoForStockTaking
import com.tencent.wcdb.database.SQLiteDatabase
import java.math.BigDecimal

object StockTakingSalesDao : BaseDao() {

    init {
        // Every tableName reference below, including the column prefixes in the SQL, resolves to
        // this table.
        tableName = "TicketItemSimpleInfoForStockTaking"
    }

    /**
     * 批次商品的销售时间条件：开启按盘点更新时间比较时与批次的更新时间比较，否则与计划开始时间比较。
     */
    private fun batchTimeRangeClause(startTime: String, includeNull: Boolean): String =
        if (AppConfig.useProductCheckTime) {
            // With includeNull set, a ticket whose datetime is NULL also passes, so such rows are
            // kept even though neither time comparison can match them.
            StringBuilder()
                .append("AND (sellTicket.reverseTime>checkBatch.updatedDatetime OR sellTicket.datetime>checkBatch.updatedDatetime ")
                .append(if (includeNull) "OR sellTicket.datetime IS NULL" else "").append(" )").toString()
        } else {
            "AND (sellTicket.reverseTime>'$startTime' OR sellTicket.datetime>'$startTime')"
        }

    /**
     * 非批次商品的销售时间条件：开启按盘点更新时间比较时与商品的更新时间比较，否则与计划开始时间比较。
     */
    private fun productTimeRangeClause(startTime: String): String =
        if (AppConfig.useProductCheckTime) {
            "AND (sellTicket.reverseTime>pc.updatedDatetime OR sellTicket.datetime>pc.updatedDatetime OR pc.updatedDatetime IS NULL)"
        } else {
            "AND (sellTicket.reverseTime>'$startTime' OR sellTicket.datetime>'$startTime')"
        }

    override fun createTable(): Boolean {
        // Assigns the shared db handle that all the inserts and queries below go through.
        db = DatabaseProvider.getDatabase()
        val sb = StringBuilder()
        // quantity is declared DECIMAL(10,5), and saveTicketItems writes it as the text produced
        // by NumberUtil.formatDecimal.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
            .append("`id` INTEGER PRIMARY KEY AUTOINCREMENT,")
            .append("`productUid` BIGINT(19) NOT NULL,")
            .append("`quantity` DECIMAL(10,5) NOT NULL,")
            .append("`ticketUid` BIGINT(19) NOT NULL")
            .append(");")
        db.execSQL(sb.toString())
        return true
    }

    /**
     * 保存小票明细，数量为负的明细不保存。
     */
    @Synchronized
    fun saveTicketItems(ticket: TicketSimpleInfoForStockTaking) {
        // One transaction per ticket: if anything throws before setTransactionSuccessful,
        // endTransaction rolls back all inserts made for this ticket.
        db.beginTransaction()
        try {
        for (item in ticket.items) {
            // Items with a negative quantity are skipped here and are also not passed to
            // StockTakingItemWriter. An item with quantity -1 leaves no trace, while 0 is still
            // stored.
            if (item.quantity < BigDecimal.ZERO) {
                continue
            }
            val values = ContentValues().apply {
                // The item's own id is written into the AUTOINCREMENT key, so saving the same
                // ticket twice hits the same rows.
                put("id", item.id)
                put("productUid", item.productUid)
                put("quantity", NumberUtil.formatDecimal(item.quantity))
                put("ticketUid", ticket.uid)
            }
            // CONFLICT_REPLACE overwrites an existing row with the same id instead of failing.
            // Re-saving a ticket therefore updates its items rather than duplicating them.
            db.insertWithOnConflict(
                tableName,
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
            )
            // Called once for each stored item, inside the loop and before the transaction is
            // marked successful.
            StockTakingItemWriter.saveItem(item, ticket.uid)
        }
        db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Counts the distinct products that have sales inside the plan's time window. Plain products
     * come from the item table and batch products from the batch tables. Returns 0 for any plan
     * type other than the four listed, or when the query yields no cursor.
     */
    fun countProducts(plan: SyncStockTakingPlan): Long {
        val planType = plan.planType
        if (planType != -9999 && planType != -9998 && planType != -9994 && planType != -9993) {
            return 0L
        }
        val baseline = AmountFormatter.formatDateTime(plan.createTime)
        // The first element of the pair is spliced in as extra join text and the second as the
        // WHERE conditions, qualified with the given alias.
        val sqlClause = StockTakingFilterBuilder.buildPlanFilter(plan, tableName)
        val joins = sqlClause.first
        val conditions = sqlClause.second

        // Plain-product half: excludes every product that has a row in
        // StockTakingPlanProductBatchStockItem, so no product is counted here and again in the
        // batch half.
        val sb = StringBuilder()
        sb.append("SELECT ")
            .append(tableName).append(".productUid ")
            .append("FROM ").append(tableName).append(joins)
            .append(" INNER JOIN TicketSimpleInfoForStockTaking sellTicket ON sellTicket.uid=").append(tableName).append(".ticketUid ")
            .append("INNER JOIN product_check pc ON pc.uid=").append(tableName).append(".productUid ")
            .append("WHERE ").append(conditions).append(" ").append(productTimeRangeClause(baseline))
            .append(" AND ")
            .append(tableName).append(".productUid NOT IN (SELECT productUid FROM StockTakingPlanProductBatchStockItem GROUP BY productUid)")
            .append(" GROUP BY ").append(tableName).append(".productUid")

        val subSqlClause = StockTakingFilterBuilder.buildPlanFilter(plan, "checkBatch")
        val subJoins = subSqlClause.first
        val subConditions = subSqlClause.second

        // Batch half: matches plan batches to sold batches on product and batch number. It keeps
        // only products that appear in TicketItemBatchForStockTaking, and NULL ticket datetimes
        // are not accepted here.
        val sb2 = StringBuilder()
        sb2.append("SELECT checkBatch.productUid ")
            .append("FROM StockTakingPlanProductBatchStockItem checkBatch ").append(subJoins)
            .append(" INNER JOIN TicketItemBatchForStockTaking sellBatch ON checkBatch.productUid=sellBatch.productUid AND checkBatch.productBatchNo=sellBatch.batchNo")
            .append(" INNER JOIN TicketSimpleInfoForStockTaking sellTicket ON sellTicket.uid=sellBatch.ticketUid")
            .append(" WHERE ").append(subConditions).append(" ").append(batchTimeRangeClause(baseline, includeNull = false))
            .append(" AND checkBatch.productUid IN (SELECT productUid FROM TicketItemBatchForStockTaking GROUP BY productUid)")
            .append(" GROUP BY checkBatch.productUid")

        // UNION removes duplicate rows, and each half returns one productUid per row. With 3 plain
        // products and 2 batch products sold, the cursor has 5 rows, and its count becomes the
        // result.
        val sql = sb.toString() + " UNION " + sb2.toString()

        val cursor = db.rawQuery(sql, null)
        if (cursor != null) {
            val count = cursor.count
            cursor.close()
            return count.toLong()
        }
        return 0L
    }

    /**
     * Returns one row per product with name, stock, unit, sold quantity (outQty, signed for
     * refunds and reversals), adjustment totals and flags. The product uid is aliased _id, the
     * column name Android's CursorAdapter expects. Both UNION halves select the same 11 columns in
     * the same order.
     */
    fun queryStockTakingRows(plan: SyncStockTakingPlan): android.database.Cursor {
        val sqlClause = StockTakingFilterBuilder.buildPlanFilter(plan, "sellProduct")
        val joins = sqlClause.first
        val conditions = sqlClause.second

        val sql = StringBuilder()
        // For plain products outQty is the sum of the signed item quantities. subQty, adjustQty,
        // hasSub and isAuto are taken unaggregated from the left-joined productSellAdjust row.
        sql.append("SELECT pc.name, psc.stock, pc.updateStock, pc.productUnitUid, pc.productUnitName, SUM(")
            .append(signedQuantity())
            .append(") AS outQty, sellProduct.productUid AS _id, subQty, adjustQty, hasSub, isAuto")
            .append(" FROM ").append(tableName).append(" sellProduct ").append(joins)
            .append(" INNER JOIN TicketSimpleInfoForStockTaking sellTicket ON sellTicket.uid=sellProduct.ticketUid")
            .append(" INNER JOIN product_check pc ON pc.uid=sellProduct.productUid")
            .append(" LEFT JOIN productSellAdjust adjust ON adjust.productUid=sellProduct.productUid")
            .append(" LEFT JOIN productStocksCheck psc ON psc.productUid=sellProduct.productUid")
            .append(" WHERE ").append(conditions).append(" ").append(productTimeRangeClause(AmountFormatter.formatDateTime(plan.createTime)))
            .append(" AND sellProduct.productUid NOT IN (SELECT productUid FROM StockTakingPlanProductBatchStockItem GROUP BY productUid)")
            .append("GROUP BY sellProduct.productUid")

        val subSqlClause = StockTakingFilterBuilder.buildPlanFilter(plan, "checkBatch")
        val subJoins = subSqlClause.first
        val subConditions = subSqlClause.second
        // includeNull is true here, so batch sales on tickets with a NULL datetime still add to
        // outQty when useProductCheckTime is on.
        val subTimeRange = batchTimeRangeClause(AmountFormatter.formatDateTime(plan.createTime), includeNull = true)
        // Derived table with one row per batch product, holding the signed sum of
        // sellBatch.batchStockCost over the matching plan batches as outQty.
        val batchSellSubquery = StringBuilder().apply {
            append("(SELECT sellBatch.productUid AS productUid")
            append(", SUM(").append(signedQuantity("sellBatch.batchStockCost")).append(") AS outQty")
            append(" FROM StockTakingPlanProductBatchStockItem checkBatch ").append(subJoins)
            append(" INNER JOIN TicketItemBatchForStockTaking sellBatch ON checkBatch.productUid=sellBatch.productUid AND checkBatch.productBatchNo=sellBatch.batchNo")
            append(" INNER JOIN TicketSimpleInfoForStockTaking sellTicket ON sellTicket.uid=sellBatch.ticketUid")
            append(" WHERE ").append(subConditions).append(" ").append(subTimeRange)
            append(" AND checkBatch.productUid IN (SELECT productUid FROM TicketItemBatchForStockTaking GROUP BY productUid)")
            append(" GROUP BY checkBatch.productUid")
            append(") AS sellBatch")
        }.toString()

        val sb2 = StringBuilder()
        // adjustQty sums, over the product's plan batches, the adjustment converted to base units.
        // For example, 2 units with exchangeQuantity 12 give 24. A batch without a matching
        // adjustment row falls back to its baseUnitStock, so with a second batch of stock 5 the
        // total is 29. isAuto defaults to 1 when no adjustment exists.
        sb2.append("SELECT pc.name, psc.stock, pc.updateStock, pc.productUnitUid, pc.productUnitName, sellBatch.outQty, checkBatch.productUid AS _id, SUM(adjust.subQty) AS subQty, SUM(CASE WHEN (adjust.batchNo IS NULL OR adjust.batchNo='') THEN checkBatch.baseUnitStock ELSE (adjust.adjustQty * (CASE WHEN ex.exchangeQuantity ISNULL THEN 1 ELSE ex.exchangeQuantity END)) END) AS adjustQty, SUM(hasSub) AS hasSub, IFNULL(isAuto, 1) AS isAuto")
            .append(" FROM StockTakingPlanProductBatchStockItem checkBatch ").append(subJoins)
            .append(" LEFT JOIN ").append(batchSellSubquery).append(" ON checkBatch.productUid=sellBatch.productUid")
            .append(" INNER JOIN product_check pc ON pc.uid=checkBatch.productUid")
            .append(" LEFT JOIN productSellAdjust adjust ON adjust.productUid=checkBatch.productUid AND adjust.batchNo=checkBatch.productBatchNo")
            .append(" LEFT JOIN productStocksCheck psc ON psc.productUid=checkBatch.productUid")
            .append(" LEFT JOIN productUnitExchange ex ON (adjust.productUid=ex.productUid AND adjust.productUnitUid=ex.productUnitUid AND ex.enable=1)")
            .append(" WHERE ").append(subConditions)
            .append(" AND checkBatch.productUid IN (SELECT productUid FROM TicketItemBatchForStockTaking GROUP BY productUid)")
            .append("GROUP BY checkBatch.productUid")

        Logger.log("batchSql=$sb2")
        // The batch half has no time clause of its own beyond the one inside the derived table.
        // Its adjustment columns therefore cover all plan batches of the product.
        val sql2 = "$sql UNION $sb2"
        Logger.log("sql=$sql2")
        val cursor = db.rawQuery(sql2, null)
        return cursor
    }

    /**
     * Lists the individual sale records of one product for the plan's window, with ticket times,
     * flags, signed quantity, serial number and cashier. The returned cursor must be closed by the
     * caller.
     */
    fun queryProductSellRecords(sdkProduct: SdkProduct, plan: SyncStockTakingPlan): android.database.Cursor {
        val productId = sdkProduct.uid.toString()

        // A null or empty batch list from ProductBatchDao sends the product down the plain
        // item-table path; otherwise batch sales are used.
        @Suppress("UNCHECKED_CAST")
        val batches = app.dao.ProductBatchDao.getInstance().queryBatches("productUid=?", arrayOf(productId)) as Collection<SyncProductBatch>?
        val noBatch = batches == null || batches.isEmpty()
        if (noBatch) {
            val table = StringBuilder()
            table.append(tableName).append(" sellItem ")
                .append(" INNER JOIN TicketSimpleInfoForStockTaking sellTicket ON sellTicket.uid=sellItem.ticketUid")
                .append(" INNER JOIN cashier ON cashier.uid=sellTicket.cashierUid")
                .append(" INNER JOIN product_check pc ON pc.uid=sellItem.productUid")

            // "NULL AS batchNo" keeps the column list the same shape as the batch branch, which
            // has 10 columns with batchNo last. The product uid is passed as a bound argument for
            // the "?" in productFilter.
            val cursor = db.query(table.toString(),
                arrayOf("sellTicket.datetime", "sellTicket.reverseTime", "refund", "reversed",
                    signedQuantity(), "sn", "cashier.name", "cashier.jobNumber", "sellItem.productUid AS _id",
                    "NULL AS batchNo"),
                productFilter("sellItem", AmountFormatter.formatDateTime(plan.createTime)),
                arrayOf(productId),
                null, null, null, null)
            return cursor
        }

        val sb = StringBuilder()
        sb.append("StockTakingPlanProductBatchStockItem checkBatch ")
            .append(" INNER JOIN TicketItemBatchForStockTaking sellBatch ON sellBatch.productUid=checkBatch.productUid AND sellBatch.batchNo=checkBatch.productBatchNo")
            .append(" INNER JOIN TicketSimpleInfoForStockTaking sellTicket ON sellTicket.uid=sellBatch.ticketUid")
            .append(" INNER JOIN cashier ON cashier.uid=sellTicket.cashierUid")

        // Grouped by ticket and batch number, so several batch rows of one batch on the same
        // ticket collapse into one record with their signed batchStockCost summed. _id is the
        // batch sale row id.
        val cursor2 = db.query(sb.toString(),
            arrayOf("sellTicket.datetime", "sellTicket.reverseTime", "refund", "reversed", "SUM(" + signedBatchStockCost() + ")", "sn",
                "cashier.name", "cashier.jobNumber", "sellBatch.id AS _id", "sellBatch.batchNo AS batchNo"),
            "checkBatch.productUid=? " + batchTimeRangeClause(AmountFormatter.formatDateTime(plan.createTime), includeNull = true),
            arrayOf(productId),
            "sellTicket.uid, sellBatch.batchNo",
            null, null, null)
        return cursor2
    }

    /**
     * 反结账与退货各取反一次后的数量表达式。
     */
    fun signedQuantity(qtyName: String = "quantity"): String =
        "$qtyName * (CASE reversed WHEN 1 THEN -1 ELSE 1 END) * (CASE refund WHEN 1 THEN -1 ELSE 1 END)"

    /**
     * Builds a WHERE fragment with one "?" for the product uid, so callers must supply exactly one
     * selection argument.
     */
    fun productFilter(tableName: String, startTime: String): String =
        tableName + ".productUid=? " + productTimeRangeClause(startTime)

    /**
     * Returns per-product sell, refund, reverse-sell and reverse-refund quantities and their net
     * totalSales. Only plan types -9999 and -9998 run any query; any other type yields an empty
     * list.
     */
    fun querySellQuantities(plan: SyncStockTakingPlan): java.util.ArrayList<SdkStockTakingTimeRangeProductSellQuantity> {
        val result = java.util.ArrayList<SdkStockTakingTimeRangeProductSellQuantity>(512)

        // Conditions qualified with the item table's name are used as the plain WHERE in every
        // query below, without an alias.
        val sqlClause = StockTakingFilterBuilder.buildPlanFilter(plan, tableName)
        val joins = sqlClause.first
        val conditions = sqlClause.second

        // In this mode reversals and sales are measured against each product's own updatedDatetime
        // in two separate queries. Their rows are then merged by productUid.
        if (AppConfig.useProductCheckTime) {
            val planType = plan.planType
            var reverseCursor: android.database.Cursor? = null
            if (planType == -9999 || planType == -9998) {
                val sb = StringBuilder()
                sb.append(tableName).append(" ").append(joins)
                    .append(" INNER JOIN TicketSimpleInfoForStockTaking sellTicket")
                    .append(" ON sellTicket.uid=").append(tableName)
                    .append(".ticketUid INNER JOIN product_check pc ON pc.uid=").append(tableName)
                    .append(".productUid")

                // Counts only reversed rows whose reverseTime is after the product's update time.
                // The refund flag splits them into reverseSellQuantity and reverseRefundQuantity.
                reverseCursor = db.query(sb.toString(),
                    arrayOf(tableName + ".productUid",
                        "SUM(quantity * (CASE reversed WHEN 1 THEN 1 ELSE 0 END) * (CASE refund WHEN 1 THEN 0 ELSE 1 END)) AS reverseSellQuantity",
                        "SUM(quantity * (CASE reversed WHEN 1 THEN 1 ELSE 0 END) * (CASE refund WHEN 1 THEN 1 ELSE 0 END)) AS reverseRefundQuantity"),
                    "$conditions AND sellTicket.reverseTime>pc.updatedDatetime",
                    null, tableName + ".productUid", null, null, null)
            }
            if (reverseCursor != null) {
                if (reverseCursor.moveToFirst()) {
                    while (!reverseCursor.isAfterLast()) {
                        val item = SdkStockTakingTimeRangeProductSellQuantity()
                        item.productUid = reverseCursor.getLong(0)
                        item.reverseSellQuantity = AmountFormatter.parseDecimal(reverseCursor.getString(1))
                        item.reverseRefundQuantity = AmountFormatter.parseDecimal(reverseCursor.getString(2))
                        result.add(item)
                        reverseCursor.moveToNext()
                    }
                }
                reverseCursor.close()
            }

            val planType2 = plan.planType
            val sellCursor: android.database.Cursor?
            if (planType2 == -9999 || planType2 == -9998) {
                val sb2 = StringBuilder()
                sb2.append(tableName).append(" ").append(joins)
                    .append(" INNER JOIN TicketSimpleInfoForStockTaking sellTicket")
                    .append(" ON sellTicket.uid=").append(tableName)
                    .append(".ticketUid INNER JOIN product_check pc ON pc.uid=").append(tableName)
                    .append(".productUid")

                // Counts only non-reversed rows sold after the product's update time. The refund
                // flag splits them into sellQuantity and refundQuantity.
                sellCursor = db.query(sb2.toString(),
                    arrayOf(tableName + ".productUid",
                        "SUM(quantity * (CASE reversed WHEN 1 THEN 0 ELSE 1 END) * (CASE refund WHEN 1 THEN 0 ELSE 1 END)) AS sellQuantity",
                        "SUM(quantity * (CASE reversed WHEN 1 THEN 0 ELSE 1 END) * (CASE refund WHEN 1 THEN 1 ELSE 0 END)) AS refundQuantity"),
                    "$conditions AND sellTicket.datetime>pc.updatedDatetime",
                    null, tableName + ".productUid", null, null, null)
            } else {
                sellCursor = null
            }
            if (sellCursor != null) {
                if (sellCursor.moveToFirst()) {
                    while (!sellCursor.isAfterLast()) {
                        val sellItem = SdkStockTakingTimeRangeProductSellQuantity()
                        sellItem.productUid = sellCursor.getLong(0)
                        sellItem.sellQuantity = AmountFormatter.parseDecimal(sellCursor.getString(1))
                        sellItem.refundQuantity = AmountFormatter.parseDecimal(sellCursor.getString(2))
                        // Linear search of the rows already collected, so a product found by both
                        // queries ends up as a single entry holding all four quantities.
                        var target: SdkStockTakingTimeRangeProductSellQuantity? = null
                        for (item in result) {
                            if (item.productUid == sellItem.productUid) {
                                target = item
                                break
                            }
                        }
                        if (target == null) {
                            result.add(sellItem)
                        } else {
                            target.setSellQuantity(sellItem.getSellQuantity())
                            target.setRefundQuantity(sellItem.getRefundQuantity())
                        }
                        sellCursor.moveToNext()
                    }
                }
                sellCursor.close()
            }
            // Net sales equal sales minus refunds minus reversed sales plus reversed refunds. For
            // example, 10 − 2 − 3 + 1 = 6. This runs only after both merges, so every entry sees
            // its final values.
            for (item in result) {
                item.totalSales = item.sellQuantity.subtract(item.refundQuantity)
                    .subtract(item.reverseSellQuantity)
                    .add(item.reverseRefundQuantity)
            }
        } else {
            // In this mode a single query computes all four sums, using the plan's creation time
            // as the baseline for both datetime and reverseTime.
            var quantityCursor: android.database.Cursor? = null
            val planType3 = plan.planType
            if (planType3 == -9999 || planType3 == -9998) {
                val db = this.db
                val sb3 = StringBuilder()
                sb3.append(tableName).append(" ").append(joins)
                    .append(" INNER JOIN TicketSimpleInfoForStockTaking sellTicket")
                    .append(" ON sellTicket.uid=").append(tableName)
                    .append(".ticketUid INNER JOIN product_check pc ON pc.uid=").append(tableName)
                    .append(".productUid")

                quantityCursor = db.query(sb3.toString(),
                    arrayOf(tableName + ".productUid",
                        "SUM(quantity * (CASE reversed WHEN 1 THEN 0 ELSE 1 END) * (CASE refund WHEN 1 THEN 0 ELSE 1 END)) AS sellQuantity",
                        "SUM(quantity * (CASE reversed WHEN 1 THEN 0 ELSE 1 END) * (CASE refund WHEN 1 THEN 1 ELSE 0 END)) AS refundQuantity",
                        "SUM(quantity * (CASE reversed WHEN 1 THEN 1 ELSE 0 END) * (CASE refund WHEN 1 THEN 0 ELSE 1 END)) AS reverseSellQuantity",
                        "SUM(quantity * (CASE reversed WHEN 1 THEN 1 ELSE 0 END) * (CASE refund WHEN 1 THEN 1 ELSE 0 END)) AS reverseRefundQuantity"),
                    "$conditions " + productTimeRangeClause(AmountFormatter.formatDateTime(plan.createTime)),
                    null, tableName + ".productUid", null, null, null)
            }
            if (quantityCursor != null) {
                if (quantityCursor.moveToFirst()) {
                    while (!quantityCursor.isAfterLast()) {
                        val item = SdkStockTakingTimeRangeProductSellQuantity()
                        item.productUid = quantityCursor.getLong(0)
                        item.sellQuantity = AmountFormatter.parseDecimal(quantityCursor.getString(1))
                        item.refundQuantity = AmountFormatter.parseDecimal(quantityCursor.getString(2))
                        item.reverseSellQuantity = AmountFormatter.parseDecimal(quantityCursor.getString(3))
                        item.reverseRefundQuantity = AmountFormatter.parseDecimal(quantityCursor.getString(4))
                        // Same net formula as the other mode, computed row by row since each row
                        // already holds all four quantities.
                        item.totalSales = item.sellQuantity.subtract(item.refundQuantity)
                            .subtract(item.reverseSellQuantity)
                            .add(item.reverseRefundQuantity)
                        result.add(item)
                        quantityCursor.moveToNext()
                    }
                }
                quantityCursor.close()
            }
        }
        return result
    }

    /**
     * Signed batch quantity: refund and reversal each flip the sign once. For example, 3 refunded
     * gives −3, and 3 refunded and then reversed gives +3, matching signedQuantity.
     */
    fun signedBatchStockCost(): String =
        "sellBatch.batchStockCost * (CASE reversed WHEN 1 THEN -1 ELSE 1 END) * (CASE refund WHEN 1 THEN -1 ELSE 1 END)"
}
