/*
 * Creates productorderallocationtask, holding one row per task uid with its order, status, cashier
 * and times. UNIQUE(uid) rejects a second row for the same uid.
 */
package app.dao

object ProductOrderAllocationTaskTable : BaseDao() {

    override fun createTable(): Boolean {
        database = DatabaseProvider.getDatabase()
        database.execSQL("""CREATE TABLE IF NOT EXISTS $tableName(
                    `id` INTEGER PRIMARY KEY AUTOINCREMENT,
                    `userId` INT(10) NOT NULL,
                    `uid` BIGINT(19) NOT NULL,
                    `productOrderId` BIGINT(19) NOT NULL,
                    `productOrderNo` VARCHAR (32) DEFAULT NULL,
                    `status` SMALLINT (4) NOT NULL,
                    `belongCashierUid` BIGINT (19) NOT NULL,
	                `createdDatetime` TEXT NOT NULL,
	                `sysUpdateDatetime` TEXT,
	                `remarks` VARCHAR (256) DEFAULT NULL,   
                    UNIQUE(uid));
                """.trimIndent())
        return true
    }

    /**
     * Runs when the object is first loaded, so tableName is set before createTable uses it, even
     * though it is declared below it.
     */
    init {
        tableName = "productorderallocationtask"

    }

}
