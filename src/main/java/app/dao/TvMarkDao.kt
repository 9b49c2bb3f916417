/*
 * Manages the kdsTvMark table of called-order display marks without using BaseDao. It holds its
 * own database handle and a fixed CREATE statement. insert writes every field except id, which the
 * table assigns by autoincrement. query reads rows back by column position, including id, and that
 * id is what delete matches on.
 */
package app.dao

import android.content.ContentValues
import cn.valririo.www.mo.kdsV2Valririo.TvMarkVo
import com.tencent.wcdb.Cursor
import com.tencent.wcdb.database.SQLiteDatabase

object TvMarkDao {

    /**
     * Taken from DatabaseProvider once, when the object is first used. delete instead fetches the
     * database again on each call.
     */
    private val database: SQLiteDatabase = DatabaseProvider.getDatabase()

    /**
     * The column order here fixes the indices that query reads, from 0 = id to 10 = uid.
     */
    private const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS kdsTvMark (" + "id INTEGER PRIMARY KEY AUTOINCREMENT," + "ticketUid INTEGER," + "webOrderNo VARCHAR," + "numberName VARCHAR," + "orderType VARCHAR," + "orderSource VARCHAR," + "deliveryType INTEGER," + "isCalled INTEGER," + "dateTime VARCHAR," + "orderSn VARCHAR," + "uid INTEGER" + ");"

    fun createTable(): Boolean {
        database.execSQL(CREATE_TABLE)
        return true
    }

    fun insert(data: TvMarkVo) {
        val contentValues = ContentValues()
        contentValues.put("ticketUid", data.ticketUid)
        contentValues.put("webOrderNo", data.webOrderNo)
        contentValues.put("numberName", data.numberName)
        contentValues.put("orderType", data.orderType)
        contentValues.put("orderSource", data.orderSource)
        contentValues.put("deliveryType", data.deliveryType)
        contentValues.put("isCalled", data.isCalled)
        contentValues.put("dateTime", data.dateTime)
        contentValues.put("orderSn", data.orderSn)
        contentValues.put("uid", data.uid)
        database.insert("kdsTvMark", null, contentValues)
    }

    /**
     * Matches on id alone, so the TvMarkVo should come from query, which fills id from column 0.
     */
    fun delete(data: TvMarkVo) {
        DatabaseProvider.getDatabase().delete("kdsTvMark", "id=?", arrayOf(data.id.toString()))
    }

    fun query(searchKeywords: String?, values: Array<String>?): ArrayList<TvMarkVo> {
        val list = ArrayList<TvMarkVo>()
        // The "50" limit returns at most 50 rows. With no orderBy, SQL does not define which 50
        // are returned.
        val cursor: Cursor? = database.query(
            "kdsTvMark", null, searchKeywords, values, null, null, null, "50"
        )
        if (cursor != null) {
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Column 0 is the autoincrement id, read so that a later delete can target
                    // this row.
                    val id = cursor.getInt(0)
                    val ticketUid = cursor.getLong(1)
                    val webOrderNo = cursor.getString(2)
                    val numberName = cursor.getString(3)
                    val orderType = cursor.getString(4)
                    val orderSource = cursor.getString(5)
                    val deliveryType = cursor.getInt(6)
                    val isCalled = cursor.getInt(7)
                    val dateTime = cursor.getString(8)
                    val orderSn = cursor.getString(9)
                    val uid = cursor.getLong(10)
                    val kdsCallVo = TvMarkVo()
                    kdsCallVo.id = id
                    kdsCallVo.ticketUid = ticketUid
                    kdsCallVo.webOrderNo = webOrderNo
                    kdsCallVo.numberName = numberName
                    kdsCallVo.orderType = orderType
                    kdsCallVo.orderSource = orderSource
                    kdsCallVo.deliveryType = deliveryType
                    kdsCallVo.isCalled = isCalled
                    kdsCallVo.dateTime = dateTime
                    kdsCallVo.orderSn = orderSn
                    kdsCallVo.uid = uid
                    list.add(kdsCallVo)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return list
    }
}
