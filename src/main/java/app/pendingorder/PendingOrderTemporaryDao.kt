/*
 * Keeps one saved draft per table status. detail holds the draft text keyed by tableStatusUid.
 * save updates the existing row for that table status, or inserts when none exists. search maps
 * rows back by column position, and deleteOrphans drops drafts whose table status no longer
 * exists.
 */
package app.pendingorder

import androidx.core.content.contentValuesOf
import app.dao.BaseDao
import cn.valririo.www.vo.evvovel.PendingOrderTemporary

object PendingOrderTemporaryDao : BaseDao() {
    init {
        tableName = "pendingOrderTemporary"
    }

    /**
     * The column order here fixes positions 0 to 6 read in search. tableStatusUid is not unique,
     * so updates and deletes by it affect every row sharing the value.
     */
    override fun createTable(): Boolean {
        database.execSQL("CREATE TABLE IF NOT EXISTS $tableName " +
                "(`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                "`uid` INTEGER NOT NULL," +
                "`userId` INT NOT NULL," +
                "`tableStatusUid` INTEGER DEFAULT '0'," +
                "`detail` TEXT DEFAULT NULL," +
                "`createdDatetime` TEXT," +
                "`updatedDatetime` TEXT);")
        return true
    }

    fun deleteByTableStatus(tableStatusUid: Long): Boolean {
        val i = database.delete(tableName, "tableStatusUid=?", arrayOf(tableStatusUid.toString()))
        return i > 0
    }

    /**
     * Only detail and updatedDatetime change; uid, userId and createdDatetime keep the values from
     * the first insert. Returns false when no row has this tableStatusUid.
     */
    fun updateByTableStatus(data: PendingOrderTemporary): Boolean {
        val values = contentValuesOf("detail" to data.detail,
            "updatedDatetime" to data.updatedDateTime,
        )
        val i = database.update(tableName, values, "tableStatusUid=?", arrayOf(data.tableStatusUid.toString()))
        return i > 0
    }

    fun insertItem(data: PendingOrderTemporary): Boolean {
        val values = contentValuesOf("uid" to data.uid,
            "userId" to data.userId,
            "tableStatusUid" to data.tableStatusUid,
            "detail" to data.detail,
            "createdDatetime" to data.createdDateTime,
            "updatedDatetime" to data.updatedDateTime,
        )
        val i = database.insert(tableName, null, values)
        return i > -1
    }

    /**
     * 保存暂存订单，如果改台的暂存订单已存在，使用新订单更新，否则新增
     */
    fun save(data: PendingOrderTemporary): Boolean {
        // Example: the first save for table status 3 updates 0 rows and inserts. A second save for
        // 3 updates that row, so createdDatetime keeps its first value.
        return updateByTableStatus(data) || insertItem(data)
    }

    fun search(search: String, keywords: Array<String?>): List<PendingOrderTemporary> {
        val items = ArrayList<PendingOrderTemporary>()
        val cursor = database.query(tableName, null, search, keywords, null, null, null, null)
        cursor?.run {
            if (moveToFirst()) {
                do {
                    // id at position 0 is read here too and passed first to the
                    // PendingOrderTemporary constructor.
                    val id = getLong(0)
                    val uid = getLong(1)
                    val userId = getInt(2)
                    val tableStatusUid = getLong(3)
                    val detail = getString(4)
                    val createdDateTime = getString(5)
                    val updatedDateTime = getString(6)
                    items.add(
                        PendingOrderTemporary(
                            id,
                            uid,
                            userId,
                            tableStatusUid,
                            detail,
                            createdDateTime,
                            updatedDateTime
                        )
                    )
                } while (moveToNext())
            }
            close()
        }
        return items
    }

    /**
     * 删除台位已不存在的暂存订单数据
     */
    fun deleteOrphans() {
        // Raw SQL with no bound arguments. Rows whose tableStatusUid matches no uid in tablestatus
        // are deleted, and no count is returned.
        database.execSQL("DELETE FROM $tableName WHERE tableStatusUid NOT IN (SELECT uid FROM tablestatus)")
    }
}
