/*
 * Creates kitchenProductItemExt, which holds a v2_state and dateTime per uid. UNIQUE(uid) rejects
 * a second row for the same uid, and the database is taken when the object first loads.
 */
package app.dao

import com.tencent.wcdb.database.SQLiteDatabase

object KitchenProductItemExtTable {
    private val database: SQLiteDatabase = DatabaseProvider.getDatabase()

    fun createTable(): Boolean {
        database.execSQL("CREATE TABLE IF NOT EXISTS kitchenProductItemExt (id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,v2_state INTEGER,dateTime VARCHAR,UNIQUE(uid));")
        database.execSQL("CREATE INDEX IF NOT EXISTS `kitchenProductItemExtIdx` ON `kitchenProductItemExt` (`uid`);")
        return true
    }
}
