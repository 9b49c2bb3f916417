package com.pax.paxsemilinklibrary.util;

/**
 * Byte conversions for the link's logs.
 */
public class ConvertUtils {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Two digits per byte, high nibble first: {0x12, 0x9F} gives "129F". Null gives null.
     */
    public static String bcd2Str(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0F];
            out[2 * i + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(out);
    }
}
