/*
 * Builds the app's hashed credentials and encodes binary data. Strings become UTF-8 bytes, are
 * hashed with SHA-256 and written as lowercase hex; the password and user hashes are this hash of
 * their concatenated inputs. Encryption and Base64 encoding are separate steps a caller chains
 * itself, and checked crypto and charset exceptions are rethrown unchecked.
 */
package de.talraro.talraro.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CINHashUtil {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Lowercase hex SHA-256 of the given bytes.
     */
    public static String sha256DigestString(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return toHex(digest.digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getHEXHash(String string) {
        return sha256DigestString(getUtf8Bytes(string));
    }

    public static String computePasswordHash(String password, String userName, String salt) {
        // Inputs are joined without separators in this order, so ("pw", "u", "s") hashes the
        // string "pwus"; changing the order changes the hash.
        return getHEXHash(password + userName + salt);
    }

    public static String computeTalraRoUserHash(String userName, String passwordHash, String dateMillis) {
        return getHEXHash(userName + passwordHash + dateMillis);
    }

    public static String computeAES128Key() {
        return "AES_KEY_PLACEHLD";
    }

    /**
     * AES/CBC/PKCS5Padding encryption of data.
     */
    public static byte[] aes128EncryptWithKey(byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key length picks the AES variant (16 bytes for AES-128) and the IV must be 16
            // bytes, otherwise a RuntimeException follows. PKCS5 padding rounds up to the next
            // multiple of 16: 20 bytes become 32, and 32 become 48.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    public static String computeBase64EncodedString(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    private static byte[] getUtf8Bytes(String string) {
        try {
            return string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The masks are needed because Java bytes are signed: for 0xAB (-85), (b >> 4) & 0x0f
            // is 10 and b & 0x0f is 11, giving "ab"; a 32-byte digest yields 64 characters.
            hex[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            hex[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(hex);
    }
}
