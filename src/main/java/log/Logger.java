/*
 * Writes to the Android log under a fixed tag, or under the caller's tag in the WithTag methods,
 * with each call turning its parts into one message through join. The methods differ only in
 * level: debug, debugValue and debugWithTag log at debug, error at error, and the rest at info.
 */
package log;

import android.util.Log;

/**
 * The app's static logger: each call joins its parts into one line of the Android log.
 */
public final class Logger {

    private static final String TAG = "PhonePos";

    private Logger() {
    }

    /**
     * Appends each part's string form with no separator, so ("a", 1) gives "a1". A Throwable adds
     * its stack trace, a null part adds "null", and a null array gives an empty message.
     * Package-private so AppLogger can share it.
     */
    static String join(Object... parts) {
        StringBuilder line = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                if (part instanceof Throwable) {
                    line.append(Log.getStackTraceString((Throwable) part));
                } else {
                    line.append(part);
                }
            }
        }
        return line.toString();
    }

    public static void log(Object... parts) {
        Log.i(TAG, join(parts));
    }

    public static void info(Object... parts) {
        Log.i(TAG, join(parts));
    }

    public static void i(Object... parts) {
        Log.i(TAG, join(parts));
    }

    public static void debug(Object... parts) {
        Log.d(TAG, join(parts));
    }

    public static void debugValue(Object... parts) {
        Log.d(TAG, join(parts));
    }

    public static void logPair(Object... parts) {
        Log.i(TAG, join(parts));
    }

    public static void logParts(Object... parts) {
        Log.i(TAG, join(parts));
    }

    public static void error(Object... parts) {
        Log.e(TAG, join(parts));
    }

    public static void logWithTag(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void debugWithTag(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }
}
