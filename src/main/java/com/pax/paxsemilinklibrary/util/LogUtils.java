/*
 * Static logging gate around android.util.Log that prints only when the shared level allows the
 * call's severity. Levels are matched one at a time rather than as a threshold: DEBUG_LEVEL_W
 * enables only w(), not e(), while DEBUG_LEVEL_ALL enables every method.
 */
package com.pax.paxsemilinklibrary.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "PaxSemiService";

    public enum EDebugLevel {
        DEBUG_LEVEL_NONE, DEBUG_LEVEL_ALL, DEBUG_LEVEL_D, DEBUG_LEVEL_W, DEBUG_LEVEL_E, DEBUG_LEVEL_I
    }

    /**
     * Shared by all callers; starts at DEBUG_LEVEL_NONE, so nothing is logged until setDebugLevel
     * is called.
     */
    private static EDebugLevel level = EDebugLevel.DEBUG_LEVEL_NONE;

    public static void d(String logTag, String msg) {
        if (level == EDebugLevel.DEBUG_LEVEL_D || level == EDebugLevel.DEBUG_LEVEL_ALL)
            Log.d(logTag, msg);
    }

    public static void e(String logTag, String msg) {
        if (level == EDebugLevel.DEBUG_LEVEL_E || level == EDebugLevel.DEBUG_LEVEL_ALL)
            Log.e(logTag, msg);
    }

    public static void i(String logTag, String msg) {
        if (level == EDebugLevel.DEBUG_LEVEL_I || level == EDebugLevel.DEBUG_LEVEL_ALL)
            Log.i(logTag, msg);
    }

    public static void w(String logTag, String msg) {
        if (level == EDebugLevel.DEBUG_LEVEL_W || level == EDebugLevel.DEBUG_LEVEL_ALL)
            Log.w(logTag, msg);
    }

    /**
     * Overloads without a tag argument log under the fixed TAG.
     */
    public static void d(String msg) {
        if (level == EDebugLevel.DEBUG_LEVEL_D || level == EDebugLevel.DEBUG_LEVEL_ALL)
            Log.d(TAG, msg);
    }

    public static void e(String msg) {
        if (level == EDebugLevel.DEBUG_LEVEL_E || level == EDebugLevel.DEBUG_LEVEL_ALL)
            Log.e(TAG, msg);
    }

    public static void i(String msg) {
        if (level == EDebugLevel.DEBUG_LEVEL_I || level == EDebugLevel.DEBUG_LEVEL_ALL)
            Log.i(TAG, msg);
    }

    public static void w(String msg) {
        if (level == EDebugLevel.DEBUG_LEVEL_W || level == EDebugLevel.DEBUG_LEVEL_ALL)
            Log.w(TAG, msg);
    }

    public static void e(String msg, Exception e) {
        if (level == EDebugLevel.DEBUG_LEVEL_E || level == EDebugLevel.DEBUG_LEVEL_ALL)
            Log.e(msg, "", e);
    }

    /**
     * Takes effect for every later call in the process, since level is a static field.
     */
    public static void setDebugLevel(EDebugLevel debugLevel) {
        level = debugLevel;
    }
}
