/*
 * Defines the local table of value ranges for stock-position rules and reads its rows back as
 * SyncProductStockPositionRuleValueRange objects. query passes the caller's selection through and
 * maps each row with readRange, which reads columns by position.
 */
package app.dao

import cn.leapad.valririo.sync.entity.SyncProductStockPositionRuleValueRange
import com.tencent.wcdb.Cursor

object ProductStockPositionRuleValueRangeDao : BaseDao() {
    init {
        tableName = "productstockpositionrulevaluerange"
    }

    override fun createTable(): Boolean {
        val createProductStockPositionRuleValueRangeTable = "CREATE TABLE IF NOT EXISTS $tableName ("+
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid BIGINT(19) NOT NULL," +
                "ruleUserId INT(10) NOT NULL," +
                "ruleUid BIGINT(19) NOT NULL," +
                "value VARCHAR(32) NOT NULL," +
                "createDatetime DATETIME," +
                "sysUpdateDatetime DATETIME" +
                ");"
        database.execSQL(createProductStockPositionRuleValueRangeTable)
        return true
    }

    /**
     * Passing null for the columns selects all of them in table order, which the indices in
     * readRange rely on. No match gives an empty list.
     */
    fun query(searchKeywords: String?, values: Array<String>?): List<SyncProductStockPositionRuleValueRange> {
        val list = ArrayList<SyncProductStockPositionRuleValueRange>()

        val cursor = database.query(tableName, null, searchKeywords, values, null, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    list.add(readRange(cursor))
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }

        return list
    }

    /**
     * Only uid, ruleUserId, ruleUid and value are copied. The row id and both datetime columns are
     * stored but not read back.
     */
    private fun readRange(cursor: Cursor): SyncProductStockPositionRuleValueRange{
        // 第0列为自增id，从第1列开始读取
        val uid = cursor.getLong(1)
        val ruleUserId = cursor.getInt(2)
        val ruleUid = cursor.getLong(3)
        val value = cursor.getString(4)

        val range = SyncProductStockPositionRuleValueRange()
        range.uid = uid
        range.ruleUserId = ruleUserId
        range.ruleUid = ruleUid
        range.value = value

        return range
    }

}
