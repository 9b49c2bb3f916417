package app.pendingorder

import app.dao.BaseDao

/** Extra data kept for a pending order (table orderAdditional), removed with the order. */
object OrderAdditionalDao : BaseDao() {
    init {
        tableName = "orderAdditional"
    }

    override fun createTable(): Boolean {
        database.execSQL("CREATE TABLE IF NOT EXISTS $tableName (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, pendingOrderUid INTEGER, detail TEXT);")
        return true
    }

    fun deleteWhere(whereClause: String, whereArgs: Array<String>) = database.delete(tableName, whereClause, whereArgs)
}
