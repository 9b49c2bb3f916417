/*
 * Creates the autoSellOff table: one row per product uid, holding a quantity with five decimal
 * places and an update timestamp. createTable first assigns the inherited database handle from
 * DatabaseProvider.
 */
package app.dao

object AutoSellOffDao : BaseDao() {
    init {
        tableName = "autoSellOff"
    }

    override fun createTable(): Boolean {
        database = DatabaseProvider.getDatabase()

        database.execSQL(
            """CREATE TABLE IF NOT EXISTS $tableName(
                    productUid INTEGER PRIMARY KEY,
                    quantity DECIMAL(9,5) DEFAULT '0',
                    updateDateTime VARCHAR(64),
                    UNIQUE(productUid));
                """.trimIndent()
        )
        return true
    }
}
