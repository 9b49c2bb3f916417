/*
 * Creates the entityPropertyCode table, which pairs a numeric code with an entity and a property
 * name, and indexes code. tableName is set in init before createTable reads it.
 */
package app.dao

object EntityPropertyCodeTable : BaseDao() {
    init {
        tableName = "entityPropertyCode"
    }

    override fun createTable(): Boolean {
        database.execSQL(""" CREATE TABLE IF NOT EXISTS `${tableName}` (
                    `id` INTEGER PRIMARY KEY AUTOINCREMENT,
                    `code` INT(10) NOT NULL,
                    `entityName` VARCHAR(32) NOT NULL, /* '表名' */
                    `propertyName` VARCHAR(32) NOT NULL, /* '列名' */
                    `dateTime` DATETIME NOT NULL,
                    `sysUpdateTime` DATETIME DEFAULT NULL
                )
            """.trimMargin())
        // The index is not UNIQUE, so repeated codes are allowed.
        database.execSQL("CREATE INDEX IF NOT EXISTS `uk_${tableName}_code` ON ${tableName} (`code`)")
        return true
    }
}
