package crypto;

/**
 * The app's string decryption. Its key is not part of this code, and strings the code hides stay
 * hidden: decrypt reports that it cannot decrypt.
 */
public class Crypto {

    public static String decrypt(String cipherHex) throws Exception {
        throw new java.security.GeneralSecurityException("no key to decrypt with");
    }
}
