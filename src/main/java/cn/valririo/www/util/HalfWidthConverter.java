/*
 * Converts a string character by character, moving each printable ASCII character into the U+FF00
 * full-width block and passing every other character through.
 */
package cn.valririo.www.util;

import log.Logger;

import java.io.UnsupportedEncodingException;

// 半角全角字符转换
public class HalfWidthConverter {

    /**
     * A null source throws NullPointerException at source.length(), and an empty source returns an
     * empty string.
     */
    public static final String toHalfWidth(String source) {
        try {
            StringBuffer result = new StringBuffer("");
            for (int i = 0; i < source.length(); i++) {
                boolean isFullWidth = true;
                String currentString = source.substring(i, i + 1);
                if (currentString.equals(" ")) {
                    result.append(currentString);
                    isFullWidth = false;
                } else {
                    // Java's "unicode" charset writes UTF-16 with a two-byte byte-order mark
                    // first, so bytes[2] and bytes[3] are the high and low bytes of the character.
                    byte[] bytes = currentString.getBytes("unicode");
                    // A printable ASCII char (U+0021 to U+007E) is moved into the U+FF00 block, 32 lower: 'A' (0x0041)
                    // becomes 0xFF21. Other chars, including half surrogates, are copied.
                    if (bytes[2] == 0 && bytes[3] >= 0x21 && bytes[3] <= 0x7e) {
                        bytes[3] -= 32;
                        bytes[2] = (byte) 0xff;
                    } else {
                        isFullWidth = false;
                    }

                    if (isFullWidth) {
                        result.append(new String(bytes, "unicode"));
                    } else {
                        result.append(currentString);
                    }
                }
            }
            return result.toString();
        } catch (UnsupportedEncodingException e) {
            // On this failure any partial result is discarded and the unchanged source is returned
            // below.
            Logger.error(e);
        }

        return source;
    }
}
