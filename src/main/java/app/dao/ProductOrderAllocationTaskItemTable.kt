/*
 * Creates productorderallocationtaskitem and reads its rows into ProductorderAllocationTaskItem
 * objects using a caller-built where clause. Decimal quantities and amounts are read back as
 * strings and parsed with NumberUtil. Every column is read by position, so query's indexes 0 to 11
 * follow the column order in createTable.
 */
package app.dao

import cn.valririo.www.util.NumberUtil
import cn.valririo.www.vo.ProductorderAllocationTaskItem

object ProductOrderAllocationTaskItemTable : BaseDao() {

    init {
        tableName = "productorderallocationtaskitem"
    }

    override fun createTable(): Boolean {
        // createTable reassigns the inherited database from DatabaseProvider before running its
        // SQL.
        database = DatabaseProvider.getDatabase()
        // id here is a plain INTEGER with no primary key or UNIQUE, so nothing generates it and
        // rows may repeat an id.
        database.execSQL("""CREATE TABLE IF NOT EXISTS $tableName(
                    `id` INTEGER,
                    `userId` INT(10) NOT NULL,
                    `productorderallocationtaskUid` BIGINT(19) NOT NULL,
                    `productOrderItemId` BIGINT (19) NOT NULL,
                    `remarks` VARCHAR (256) DEFAULT NULL,
                    `allocationQuantity` decimal(10,3) DEFAULT NULL,
                    `refundQuantity` decimal(10,3) DEFAULT NULL,
                    `errorQuantity` decimal(10,3) DEFAULT NULL,
	                `errorQuantityUnitUid` BIGINT (19) DEFAULT NULL,
	                `errorAmount` decimal(10,3) DEFAULT NULL,
	                `stockPosition` varchar(64) DEFAULT NULL,
                    `isWeighRefund` smallint(4) DEFAULT NULL
                    );
                """.trimIndent())
        return true
    }

    fun query(search: String, keywords: Array<String>): List<ProductorderAllocationTaskItem> {
        var list = mutableListOf<ProductorderAllocationTaskItem>()
        database.query(tableName, null, search, keywords, null, null, null)?.run {
            // The count check takes the place of moveToFirst's result: with no rows the loop is
            // skipped and only close runs.
            if (count > 0) {
                moveToFirst()
                while (!isAfterLast) {
                    list.add(ProductorderAllocationTaskItem().apply {
                        id = getLong(0)
                        userId = getInt(1)
                        productorderallocationtaskUid = getLong(2)
                        productOrderItemId = getLong(3)
                        remarks = getString(4)
                        allocationQuantity = NumberUtil.parseDecimal(getString(5))
                        refundQuantity = NumberUtil.parseDecimal(getString(6))
                        errorQuantity = NumberUtil.parseDecimal(getString(7))
                        errorQuantityUnitUid = getLong(8)
                        errorAmount = NumberUtil.parseDecimal(getString(9))
                        stockPosition = getString(10)
                        isWeighRefund = getInt(11)
                    })
                    moveToNext()
                }
            }
            close()
        }
        return list
    }
}
