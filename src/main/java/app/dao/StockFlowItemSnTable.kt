/*
 * Creates stockFlowItemSN. Each row records a serial number of a product in a stock flow item,
 * with its operate type, enabled flag and created, confirm and refuse times.
 */
package app.dao

object StockFlowItemSnTable : BaseDao() {
    override fun createTable(): Boolean {
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS $tableName " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "userId INT(10) NOT NULL," +
                    "stockFlowId INT(10) NOT NULL," +
                    "stockFlowItemId INT(10) NOT NULL," +//item表的Id
                    "productUid BIGINT(19) NOT NULL," +//商品Uid
                    "SN VARCHAR(32) NOT NULL," +//序列号
                    "operateType SMALLINT(4) NOT NULL," +
                    "enabled SMALLINT(4) NOT NULL," +
                    "createdDateTime DATETIME DEFAULT NULL," +//创建时间
                    "confirmDateTime DATETIME DEFAULT NULL,"+
                    "refuseDateTime DATETIME DEFAULT NULL);"
        )
        return true
    }
    /**
     * Runs at object load, so tableName is set before createTable builds its SQL.
     */
    init {
        tableName = "stockFlowItemSN"
    }
}
