/*
 * Creates kitchenProductSplitExt, linking each split uid (unique per row) to its source uid with a
 * text qty and a state. It indexes sourceUid for finding all splits of one source.
 */
package app.dao

import com.tencent.wcdb.database.SQLiteDatabase

object KitchenProductSplitExtTable {
    private val database: SQLiteDatabase = DatabaseProvider.getDatabase()

    fun createTable(): Boolean {
        database.execSQL("CREATE TABLE IF NOT EXISTS kitchenProductSplitExt (id INTEGER PRIMARY KEY AUTOINCREMENT,sourceUid INTEGER,splitUid INTEGER,qty TEXT,v2_state INTEGER,dateTime VARCHAR,UNIQUE(splitUid));")
        database.execSQL("CREATE INDEX IF NOT EXISTS `kitchenProductSplitExtSourceIdx` ON `kitchenProductSplitExt` (`sourceUid`);")
        return true
    }
}
