/*
 * Keeps one AppointmentTableStatus row per table of an appointment and reads them back.
 * deleteAndInsert replaces an appointment's rows in one transaction. markCompleted and update
 * rewrite isCompleted on all of its rows. findDueReminders finds tables whose open appointment
 * starts soon, and queryByUid rebuilds an Appointment from its first row. createTable must run
 * before any of these calls.
 */
package app.dao

import android.content.ContentValues
import log.Logger
import log.AppLogger
import cn.valririo.www.mo.Appointment
import cn.valririo.www.vo.AppointmentTableStatus
import com.tencent.wcdb.database.SQLiteDatabase

class AppointmentDao private constructor() {


    /**
     * Sets isCompleted to 1 on all rows of the appointment and logs how many rows changed.
     */
    fun markCompleted(appointmentUid: Long) {
        val values = ContentValues()
        values.put("isCompleted", 1)
        Logger.info(
            "jdoe, appointmentCompleted  update>>>",
            database.update("AppointmentTableStatus", values, "appointmentUid=?", arrayOf(appointmentUid.toString())))
    }

    fun deleteAndInsert(appointment: Appointment) {
        try {
            database.beginTransaction()
            deleteByAppointment(appointment.uid)
            for (appointmentTable in appointment.appointmentTables) {
                val appointmentTableStatus = AppointmentTableStatus(
                    appointmentTable.restauranttableId,
                    appointment.uid,
                    appointment.beginDateTime,
                    0
                )
                appointmentTableStatus.numberOfPeople = appointment.numberOfPeople
                // insert2 returns -1 on failure. Returning here skips setTransactionSuccessful, so
                // endTransaction rolls back the delete and any rows already inserted.
                if (insert2(appointmentTableStatus) == -1L) {
                    AppLogger.getInstance().error("Insert AppointmentTable失败, uid=" + appointment.uid)
                    return
                }
            }
            database.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.getInstance().error("deleteAndInsert AppointmentTable列表失败!", e.message)
        } finally {
            // Commits only when the transaction was marked successful, so an exception in the loop
            // also rolls everything back.
            database.endTransaction()
        }
    }

    /**
     * Tables without a status row are dropped, because their NULL isCompleted fails the WHERE
     * test. DISTINCT only merges rows whose table, time and people all match.
     */
    fun findDueReminders(timeout: Int): List<AppointmentTableStatus> {
        val tables: MutableList<AppointmentTableStatus> = ArrayList()
        // timeout is in minutes, so 15 gives 900 seconds. A row qualifies when appointment time
        // minus local now is strictly between 0 and 900 seconds: one starting in 10 minutes (600)
        // is returned, and one already begun is not.
        val sql = "SELECT DISTINCT t.uid, ats.appointmentTime, ats.numberOfPeople " +
                "FROM " + "restaurantTable" + " t " +
                "LEFT JOIN " + "AppointmentTableStatus" + " ats ON t.uid=ats.tableUid " +
                "WHERE ats.isCompleted=0 AND " +
                "(strftime('%s', ats.appointmentTime) - strftime('%s', datetime('now', 'localtime'))) < " + (timeout * 60).toLong() +
                " AND " +
                "(strftime('%s', ats.appointmentTime) - strftime('%s', datetime('now', 'localtime'))) > 0"
        val cursor = database.rawQuery(sql, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val uid = cursor.getLong(0)
                    val dateTime = cursor.getString(1)
                    val numberOfPeople = cursor.getInt(2)
                    Logger.info("HostClient", " 预约提醒的桌台Uid: ", uid)
                    // appointmentUid stays 0 because the query does not select it.
                    val appointmentTableStatus = AppointmentTableStatus(uid, 0, dateTime, 0)
                    appointmentTableStatus.numberOfPeople = numberOfPeople
                    tables.add(appointmentTableStatus)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return tables
    }

    /**
     * Writes one row from the status's fields and returns the new row id, or -1 on failure, which
     * deleteAndInsert checks.
     */
    fun insert2(
        appointmentTableStatus: AppointmentTableStatus
    ): Long {
        val values = ContentValues()
        values.put("tableUid", appointmentTableStatus.tableUid)
        values.put("appointmentUid", appointmentTableStatus.appointmentUid)
        values.put("appointmentTime", appointmentTableStatus.appointmentTime)
        values.put("isCompleted", appointmentTableStatus.isCompleted)
        values.put("numberOfPeople", appointmentTableStatus.numberOfPeople)
        return database.insert("AppointmentTableStatus", null, values)
    }

    /**
     * Fetched on first use rather than at construction, so DatabaseProvider only has to be ready
     * by the first database call.
     */
    private val database: SQLiteDatabase by lazy { DatabaseProvider.getDatabase() }

    /**
     * The appointment kept with its tables (none when it holds no table): its time, people and
     * status, which its rows' isCompleted keeps.
     */
    fun queryByUid(appointmentUid: Long): List<Appointment> {
        val appointments = ArrayList<Appointment>()
        // Ordered by id with limit 1, so at most one Appointment comes back, built from the
        // earliest inserted row of the appointment. use closes the cursor.
        database.query("AppointmentTableStatus", arrayOf("appointmentTime", "numberOfPeople", "isCompleted"),
            "appointmentUid=?", arrayOf(appointmentUid.toString()), null, null, "id", "1").use { cursor ->
            if (cursor.moveToFirst()) {
                val appointment = Appointment()
                appointment.uid = appointmentUid
                appointment.beginDateTime = cursor.getString(0)
                appointment.numberOfPeople = cursor.getInt(1)
                appointment.status = cursor.getInt(2)
                appointments.add(appointment)
            }
        }
        return appointments
    }

    /** Keeps the appointment's status on its rows. */
    fun update(appointment: Appointment) {
        val values = ContentValues()
        values.put("isCompleted", appointment.status)
        database.update("AppointmentTableStatus", values, "appointmentUid=?", arrayOf(appointment.uid.toString()))
    }

    /**
     * IF NOT EXISTS makes repeat calls harmless. The autoincrement id gives the insertion order
     * that queryByUid sorts by, and isCompleted defaults to 0, the value findDueReminders selects.
     */
    fun createTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS AppointmentTableStatus (id INTEGER PRIMARY KEY AUTOINCREMENT, tableUid INTEGER, appointmentUid INTEGER, appointmentTime TEXT, isCompleted SMALLINT(1) DEFAULT 0,numberOfPeople SMALLINT DEFAULT 0);")
    }

    fun deleteByAppointment(appointmentUid: Long): Boolean {
        return database.delete("AppointmentTableStatus", "appointmentUid=?", arrayOf(appointmentUid.toString())) > 0
    }

    companion object {

        private var instance: AppointmentDao? = null
            get() {
                if (field == null) {
                    instance = AppointmentDao()
                }
                return field
            }

        /**
         * Synchronized so two threads cannot both build the instance. The getter creates the
         * instance on its first read, so the !! never throws.
         */
        @Synchronized
        fun get(): AppointmentDao {
            return instance!!
        }
    }
}
