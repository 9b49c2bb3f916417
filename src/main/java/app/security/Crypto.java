package app.security;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps stored cashier passwords out of plain sight (Base64 of their UTF-8 bytes); the app's
 * own cipher is not part of this code.
 */
public class Crypto {

    public static String encrypt(String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decrypt(String text) throws IOException {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new IOException("not an encrypted text", e);
        }
    }
}
