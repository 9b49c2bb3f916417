/*
 * Writes operation log lines to the Android log under its own tag, joining each call's parts with
 * Logger.join so a Throwable part comes out as its stack trace. Every getter returns this same
 * object. log, info, logAction and write log at info level.
 */
package log

import android.util.Log

/**
 * The app's operation log: one shared instance, reached under the names its callers use.
 */
object AppLogger {

    /**
     * This tag differs from Logger's, so these lines can be filtered apart from the static
     * logger's.
     */
    private const val TAG = "PhonePosApp"

    @JvmStatic fun getInstance(): AppLogger = this

    @JvmStatic fun instance(): AppLogger = this

    @JvmStatic fun get(): AppLogger = this

    @JvmStatic fun logger(): AppLogger = this

    @JvmStatic fun getLogger(): AppLogger = this

    fun log(vararg parts: Any?) {
        Log.i(TAG, Logger.join(*parts))
    }

    fun info(vararg parts: Any?) {
        Log.i(TAG, Logger.join(*parts))
    }

    fun logAction(vararg parts: Any?) {
        Log.i(TAG, Logger.join(*parts))
    }

    fun write(vararg parts: Any?) {
        Log.i(TAG, Logger.join(*parts))
    }

    fun debug(vararg parts: Any?) {
        Log.d(TAG, Logger.join(*parts))
    }

    fun warn(vararg parts: Any?) {
        Log.w(TAG, Logger.join(*parts))
    }

    fun error(vararg parts: Any?) {
        Log.e(TAG, Logger.join(*parts))
    }

    fun logError(vararg parts: Any?) {
        Log.e(TAG, Logger.join(*parts))
    }
}
