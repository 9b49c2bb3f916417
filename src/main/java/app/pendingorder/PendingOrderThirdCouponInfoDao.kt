/*
 * Stores third-party coupon records attached to pending orders, one row per uid enforced by a
 * UNIQUE constraint. saveAll is the batch entry point. Inside one transaction it either replaces
 * the whole table or applies deletions and then upserts. Any failure ends the transaction without
 * marking it successful, so the batch is rolled back. toContentValues feeds both insertItem and
 * updateItem, and search maps columns back by position in createTable order.
 */
package app.pendingorder

import android.content.ContentValues
import androidx.core.content.contentValuesOf
import app.dao.BaseDao
import app.dao.DatabaseProvider
import log.AppLogger
import cn.valririo.www.hostclient.objects.PendingOrderThirdCouponInfo

object PendingOrderThirdCouponInfoDao : BaseDao() {
    init {
        tableName = "pendingOrderThirdCouponInfo"
    }

    private fun PendingOrderThirdCouponInfo.toContentValues(): ContentValues =
        contentValuesOf(
            "uid" to uid,
            "userId" to userId,
            "caption" to caption,
            "code" to code,
            "maxConsume" to maxConsume,
            "minConsume" to minConsume,
            "paymethodCode" to paymethodCode,
            "promotionGroupUid" to promotionGroupUid,
            "commonCouponItem" to commonCouponItem,
            "consumeDate" to consumeDate,
            "cashierUid" to cashierUid,
            "useScanAndConsumeMode" to useScanAndConsumeMode,
            "pendingOrderUid" to pendingOrderUid,
            "createdDateTime" to createdDateTime,
            "updatedDateTime" to updatedDateTime,
        )

    override fun createTable(): Boolean {
        // SQLite accepts MySQL-style types such as bigint(20) and varchar(300) through its
        // type-affinity rules and enforces no length limits. UNIQUE(uid) makes a second insert
        // with the same uid fail.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS $tableName(
            	`id` INTEGER PRIMARY KEY AUTOINCREMENT,
                `uid` bigint(20) NOT NULL,
                `userId` int(11) NOT NULL,
                `caption` varchar(300) DEFAULT NULL,
                `code` varchar(100) DEFAULT NULL,
                `maxConsume` int(10) DEFAULT NULL,
                `minConsume` int(10) DEFAULT NULL,
                `paymethodCode` int(10) DEFAULT NULL,
                `promotionGroupUid` bigint(20) DEFAULT NULL,
                `commonCouponItem` varchar(2000) DEFAULT NULL,
                `consumeDate` datetime DEFAULT NULL,
                `cashierUid` bigint(20) DEFAULT NULL,
                `useScanAndConsumeMode` int(10) DEFAULT NULL,
                `pendingOrderUid` bigint(20) DEFAULT NULL,
                `createdDateTime` datetime NOT NULL,
                `updatedDateTime` datetime NOT NULL,
                UNIQUE(uid));
           """.trimIndent())

        // SQLite index names are shared across the whole database. If another table already has an
        // index with either name, IF NOT EXISTS makes these statements silently do nothing.
        database.execSQL("CREATE INDEX IF NOT EXISTS `uidIdx` ON `$tableName` (`uid`);")
        database.execSQL("CREATE INDEX IF NOT EXISTS `pendingOrderUidIdx` ON `$tableName` (`pendingOrderUid`);")

        return true
    }

    /**
     * Example in full mode: a failing insert returns false before setTransactionSuccessful, so
     * endTransaction in finally also rolls back the deleteAll and the old rows remain. In
     * incremental mode the listed uids are deleted before the upserts, so a uid in both lists ends
     * up stored. A null or empty coupon list commits whatever deletion already ran and returns
     * true.
     */
    fun saveAll(isFullData: Boolean, pendingOrderThirdCouponInfos: List<PendingOrderThirdCouponInfo>?, deleteThirdCouponInfoUids: List<Long>?): Boolean {
        try {
            database.beginTransaction()

            if (isFullData) {
                deleteAll()
                if (pendingOrderThirdCouponInfos?.isNotEmpty() == true) {
                    for (obj in pendingOrderThirdCouponInfos) {
                        if (insertItem(obj) <= -1) {
                            return false
                        }
                    }
                } else {
                    database.setTransactionSuccessful()
                    return true
                }
            } else {
                if (deleteThirdCouponInfoUids?.isNotEmpty() == true) {
                    deleteByUids(deleteThirdCouponInfoUids)
                }
                if (pendingOrderThirdCouponInfos?.isNotEmpty() == true) {
                    for (obj in pendingOrderThirdCouponInfos) {
                        if (!upsertItem(obj)) {
                            return false
                        }
                    }
                } else {
                    database.setTransactionSuccessful()
                    return true
                }
            }

            database.setTransactionSuccessful()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.getInstance().logError("保存PendingOrderThirdCouponInfo列表失败!", e.message)
            return false
        } finally {
            database.endTransaction()
        }
    }

    fun deleteByUids(uids: List<Long>): Boolean {
        // The ids are inlined into the IN list by DatabaseProvider.joinIds rather than bound.
        // saveAll only calls this with a non-empty list. Returns true when at least one row was
        // removed.
        return database.delete(tableName, "uid IN (${DatabaseProvider.joinIds(uids)})", null) > 0
    }

    /**
     * Because uid is unique, this changes at most one row and returns 0 or 1.
     */
    fun updateItem(pendingOrderThirdCouponInfo: PendingOrderThirdCouponInfo) = database.update(
        tableName,
        pendingOrderThirdCouponInfo.toContentValues(),
        "uid=?",
        arrayOf(pendingOrderThirdCouponInfo.uid.toString()),
    )

    fun insertItem(pendingOrderThirdCouponInfo: PendingOrderThirdCouponInfo) = database.insert(
        tableName,
        null,
        pendingOrderThirdCouponInfo.toContentValues(),
    )

    fun upsertItem(pendingOrderThirdCouponInfo: PendingOrderThirdCouponInfo): Boolean {
        // Returns true when an existing row for the uid was updated or a new row received an id.
        return updateItem(pendingOrderThirdCouponInfo) > 0 || insertItem(pendingOrderThirdCouponInfo) > -1
    }

    /**
     * Unlike saveAll, this opens no transaction of its own, and it stops at the first failed
     * upsert.
     */
    fun upsertAll(pendingOrderThirdCouponInfos: List<PendingOrderThirdCouponInfo>): Boolean {
        for (item in pendingOrderThirdCouponInfos) {
            if (!upsertItem(item)) {
                return false
            }
        }
        return true
    }

    fun search(searchKeywords: String, values: Array<String?>): MutableList<PendingOrderThirdCouponInfo> {
        val items = mutableListOf<PendingOrderThirdCouponInfo>()
        val cursor = database.query(tableName, null, searchKeywords, values, null, null, null)
        cursor?.run {
            if (moveToFirst()) {
                do {
                    val item = PendingOrderThirdCouponInfo()
                    // Positions follow createTable order with id at 0 skipped; createdDateTime is
                    // at 14 and updatedDateTime is at 15.
                    item.uid = getLong(1)
                    item.userId = getInt(2)
                    item.caption = getString(3)
                    item.code = getString(4)
                    item.maxConsume = getInt(5)
                    item.minConsume = getInt(6)
                    item.paymethodCode = getInt(7)
                    item.promotionGroupUid = getLong(8)
                    item.commonCouponItem = getString(9)
                    item.consumeDate = getString(10)
                    item.cashierUid = getLong(11)
                    item.useScanAndConsumeMode = getInt(12)
                    item.pendingOrderUid = getLong(13)
                    item.updatedDateTime = getString(15)
                    item.createdDateTime = getString(14)
                    items.add(item)
                } while (moveToNext())
            }
            cursor.close()
        }
        return items
    }

    fun deleteByPendingOrder(pendingOrderUid: Long): Boolean {
        // Returns false when the order had no coupon rows.
        return database.delete(tableName, "pendingOrderUid=?", arrayOf(pendingOrderUid.toString())) > 0
    }

    fun deleteAll() {
        database.delete(tableName, null, null)
    }
}
