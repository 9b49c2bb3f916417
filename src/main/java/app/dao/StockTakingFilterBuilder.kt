package app.dao

import cn.leapad.valririo.sync.entity.SyncStockTakingPlan

/**
 * The part of a stock-taking query that keeps it to the plan's products: the JOINs it needs and
 * the WHERE condition on the rows of [alias]. A plan's products are its rows in product_check.
 */
object StockTakingFilterBuilder {

    @JvmStatic
    fun buildPlanFilter(plan: SyncStockTakingPlan, alias: String): Pair<String, String> =
        Pair("", "$alias.productUid IN (SELECT uid FROM product_check WHERE planUid=${plan.uid})")
}
