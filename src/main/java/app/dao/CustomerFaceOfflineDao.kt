/*
 * Keeps offline face features for customers in a local table, one row per (userId, customerUid)
 * pair. save is the single entry point for writes. It deletes rows whose data is not usable,
 * updates existing pairs and inserts new ones. Updates and deletes also drop the matching feature
 * from ValririoOfflineFaceApi, so the face service's copy follows the table. Queries decode each
 * stored Base64 feature into a FeatureWithFaceID whose faceID is the customerUid. getLastQueryTime
 * reports the newest stored updateDateTime.
 */
package app.dao

import android.content.ContentValues
import android.util.Base64
import log.AppLogger
import cn.valririo.www.http.faceDetect.ValririoOfflineFaceApi
import cn.valririo.www.vo.face.CustomerFaceOfflineInfo
import com.pospalface.bean.FeatureWithFaceID
import log.Logger

object CustomerFaceOfflineDao : BaseDao(){
    init {
        tableName = "customerfaceofflineinfo"
    }

    override fun createTable(): Boolean {
        // The UNIQUE(userId,customerUid) constraint is the same key that exists, save and delete
        // match on. queryWithOrder reads columns by position (1 = feature, 3 = customerUid), so
        // reordering these columns breaks it.
        val createCustomerFaceOfflineInfo = "CREATE TABLE IF NOT EXISTS $tableName (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "feature TEXT," +
                "customerUserId INTEGER," +

                "customerUid INTEGER," +
                "updateDateTime TEXT," +
                "userId INTEGER," +
                "UNIQUE(userId,customerUid)" +
                ");"
        database.execSQL(createCustomerFaceOfflineInfo)
        return true
    }

    /**
     * Passes the caller's selection straight through, with no ordering or row limit.
     */
    fun queryByKeywords(selection: String?, selectionArgs: Array<String>?): ArrayList<FeatureWithFaceID> {
        return queryWithOrder(selection, selectionArgs, null, null)
    }

    fun count(): Long {
        return countRows(null, null)
    }

    /**
     * updateDateTime is TEXT, so "newest" means the greatest string. The query returns null when
     * the table is empty.
     */
    fun getLastQueryTime(): String? {
        val sql = "SELECT updateDateTime FROM $tableName " +
            "ORDER BY updateDateTime DESC " +
            "LIMIT 1"
        val lastQueryTime = database.rawQuery(sql, null).use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getString(0)
            } else null
        }
        Logger.info("xyz---->", "lastQueryTime = $lastQueryTime")

        return lastQueryTime
    }

    /**
     * Builds one FeatureWithFaceID per row, in cursor order. If the cursor is empty, or the query
     * returns none, the result is an empty list.
     */
    fun queryWithOrder(searchKeywords: String?, values: Array<String>?, orderBy: String?, limit: String?): ArrayList<FeatureWithFaceID>{
        val list = ArrayList<FeatureWithFaceID>()

        var faceID: String
        var feature: ByteArray

        val cursor = database.query(tableName, null, searchKeywords, values, null, null, orderBy, limit)
        if (cursor != null) {
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (cursor.isAfterLast.not()) {
                    // The feature column is decoded with NO_WRAP, which matches Base64 stored
                    // without line breaks.
                    feature = Base64.decode(cursor.getString(1), Base64.NO_WRAP)
                    // Column 3 is customerUid, so a face is identified by customer uid, not by the
                    // row id.
                    faceID = cursor.getString(3)
                    FeatureWithFaceID().also {
                        it.faceID = faceID
                        it.feature = feature
                        list.add(it)
                        Logger.debug("查询 faceId："+it.faceID)
                    }

                    cursor.moveToNext()
                }
            }
            cursor.close()
        }

        return list
    }

    fun exists(faceOfflineInfo: CustomerFaceOfflineInfo): Boolean {
        return hasRows("customerUid=? AND userId=?", arrayOf(faceOfflineInfo.customerUid, faceOfflineInfo.userId.toString()))
    }


    /**
     * Synchronized on the object so that the exists check and the write that follows it are not
     * interleaved with another save or delete.
     */
    @Synchronized
    fun save(faceOfflineInfo: CustomerFaceOfflineInfo) {
        // 更新或者插入
        // 数据无效则删除，若有效则新增或者更新
        if (!faceOfflineInfo.useableData()) {
            delete(faceOfflineInfo)
        } else if (exists(faceOfflineInfo)) {
            val cv = ContentValues()
            cv.put("feature", faceOfflineInfo.feature)
            cv.put("customerUserId", faceOfflineInfo.customerUserId)
            cv.put("customerUid", faceOfflineInfo.customerUid)
            cv.put("updateDateTime", faceOfflineInfo.updateDateTime)
            cv.put("userId", faceOfflineInfo.userId)

            val result = database.update(tableName, cv, "customerUid=? AND userId=?", arrayOf(faceOfflineInfo.customerUid, faceOfflineInfo.userId.toString()))
            if (result > -1) {
                // 如果事实表发生更新，也删除人脸服务的缓存特征
                ValririoOfflineFaceApi.deleteFeature(faceOfflineInfo.customerUid)
                Logger.info("xyz---->人脸更新成功 ", faceOfflineInfo.customerUid)
            } else {
                AppLogger.getLogger().error("人脸更新失败：result = $result,customerUid = ${faceOfflineInfo.customerUid}")
            }
        } else {
            val cv = ContentValues()
            cv.put("feature", faceOfflineInfo.feature)
            cv.put("customerUserId", faceOfflineInfo.customerUserId)
            cv.put("customerUid", faceOfflineInfo.customerUid)
            cv.put("updateDateTime", faceOfflineInfo.updateDateTime)
            cv.put("userId", faceOfflineInfo.userId)

            // insert returns the new row id, or -1 on error, which is what the check below tests.
            val result = database.insert(tableName, null, cv)

            if (result > -1) {
                Logger.info("xyz---->人脸插入成功 ", faceOfflineInfo.customerUid)
            } else {
                AppLogger.getLogger().error("人脸插入失败：result = $result,customerUid = ${faceOfflineInfo.customerUid}")
            }
        }
    }

    @Synchronized
    fun delete(faceOfflineInfo: CustomerFaceOfflineInfo) {
        val result = database.delete(tableName, "customerUid=? AND userId=?", arrayOf(faceOfflineInfo.customerUid, faceOfflineInfo.userId.toString()))
        if (result > -1) {
            // 如果事实表发生删除，也删除人脸服务的缓存特征
            if (faceOfflineInfo.customerUid != null) {
                ValririoOfflineFaceApi.deleteFeature(faceOfflineInfo.customerUid)
            }

            Logger.info("xyz---->删除人脸成功 ", faceOfflineInfo.customerUid)
        } else {
            AppLogger.getLogger().error("删除人脸失败 result = $result,customerUid = ${faceOfflineInfo.customerUid}")
        }
    }

    /**
     * Clears the face service's features before emptying the table, so neither keeps entries the
     * other lacks. The message is logged at error level.
     */
    fun clearAll(){
        ValririoOfflineFaceApi.clearFeature()
        database.delete(tableName, null, null)
        AppLogger.getLogger().error("清空本地人脸表")
    }
}
