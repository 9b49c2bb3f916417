package com.pax.unifiedsdk.message;

import android.os.Bundle;

/**
 * Reads one value of a message bundle; a missing bundle or key gives the type's default.
 */
final class BundleReader {

    private BundleReader() {
    }

    static int readInt(Bundle b, String key) {
        return b == null ? 0 : b.getInt(key);
    }

    static long readLong(Bundle b, String key) {
        return b == null ? 0L : b.getLong(key);
    }

    static boolean readBoolean(Bundle b, String key) {
        return b != null && b.getBoolean(key);
    }

    static String readString(Bundle b, String key) {
        return b == null ? null : b.getString(key);
    }

    static byte[] readByteArray(Bundle b, String key) {
        return b == null ? null : b.getByteArray(key);
    }
}
