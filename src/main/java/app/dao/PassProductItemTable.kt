/*
 * Creates passProductItem and reads its rows into SyncPassProductItem objects. query takes a
 * caller-built where clause and its arguments and maps each column by position, so the column
 * order in createTable and the indexes in query must stay in step.
 */
package app.dao

import cn.leapad.valririo.sync.entity.SyncPassProductItem
import cn.valririo.www.util.DateUtil2

object PassProductItemTable : BaseDao() {
    init {
        tableName = "passProductItem"
    }

    override fun createTable(): Boolean {
        database.execSQL("""CREATE TABLE IF NOT EXISTS $tableName(
            `uid` INTEGER PRIMARY KEY,
            `userId` INTEGER ,
            `times` SMALLINT(4) NOT NULL,
            `passProductUid` INTEGER NOT NULL,
            `productUid` INTEGER NOT NULL,
            `createdDatetime` DATETIME NOT NULL,
            `updatedDatetime` DATETIME,
            UNIQUE(`uid`));
            """.trimMargin())
        return true
    }

    /**
     * 查询
     */
    fun query(searchKeywords: String?, values: Array<String>?): MutableList<SyncPassProductItem> {
        // Null columns selects every column in declared order. A null searchKeywords returns every
        // row, and each ? in the clause is filled from values in order.
        val cursor = database.query(
            tableName, null, searchKeywords, values, null, null, null
        )
        val list = arrayListOf<SyncPassProductItem>()
        cursor?.run {
            if (moveToFirst()) {
                while (!isAfterLast) {
                    val uid = getLong(0)
                    val userId = getInt(1)
                    val times = getInt(2)
                    val passProductUid = getLong(3)
                    val productUid = getLong(4)
                    val createdDatetime = getString(5)
                    val updatedDatetime = getString(6)
                    list.add(SyncPassProductItem().apply {
                        setUid(uid)
                        setUserId(userId)
                        setTimes(times)
                        setPassProductUid(passProductUid)
                        setProductUid(productUid)
                        // Both date columns are stored as text and parsed back through DateUtil2.
                        setCreatedDatetime(DateUtil2.parseDateTime(createdDatetime))
                        setUpdatedDatetime(DateUtil2.parseDateTime(updatedDatetime))
                    })
                    moveToNext()
                }
            }
            // Closed once all rows are read. Nothing is closed when query returns no cursor.
            close()
        }
        return list
    }
}
