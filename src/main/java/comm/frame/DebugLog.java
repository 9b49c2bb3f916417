package comm.frame;

import android.util.Log;

/**
 * Each level enables only its own method, and DEBUG_LEVEL_ALL enables all four. A W level does not
 * show errors.
 */
public class DebugLog {

    public enum DebugLevel {
        DEBUG_LEVEL_NONE, // no debug info
        DEBUG_LEVEL_ALL, // show all debug info
        DEBUG_LEVEL_D, // show debug info with d
        DEBUG_LEVEL_W, // show debug info with w
        DEBUG_LEVEL_I, // show debug info with i
        DEBUG_LEVEL_E, // show debug info with e
    }
    
    /**
     * With this default, nothing is logged.
     */
    private static DebugLevel level = DebugLevel.DEBUG_LEVEL_NONE;
    
    static void debug(String tag, String msg) {
        if (level == DebugLevel.DEBUG_LEVEL_D || level == DebugLevel.DEBUG_LEVEL_ALL) {
            Log.d(tag, msg);
        }
    }
    
    static void warn(String tag, String msg) {
        if (level == DebugLevel.DEBUG_LEVEL_W || level == DebugLevel.DEBUG_LEVEL_ALL) {
            Log.w(tag, msg);
        }
    }
    
    static void info(String tag, String msg) {
        if (level == DebugLevel.DEBUG_LEVEL_I || level == DebugLevel.DEBUG_LEVEL_ALL) {
            Log.i(tag, msg);
        }
    }
    
    static void error(String tag, String msg) {
        if (level == DebugLevel.DEBUG_LEVEL_E || level == DebugLevel.DEBUG_LEVEL_ALL) {
            Log.e(tag, msg);
        }
    }
}
