/*
 * Both directions build a fresh Cipher on each call from the algorithm and key strings, then carry
 * the bytes as UTF-8 text on the plain side and no-wrap Base64 on the cipher side.
 */
package mobi.oneway.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption with a key the page gives, e.g. algorithm "AES/ECB/PKCS5Padding" and a 16-byte key;
 * cipher text travels as Base64.
 */
public class CipherUtil {
    public static String encrypt(String data, String algorithm, String key) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, algorithm, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Takes the key before the algorithm, the reverse of encrypt's order.
     */
    public static String decrypt(String data, String key, String algorithm) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE, algorithm, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String algorithm, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm);
        // The key is the key string's UTF-8 bytes, and its type is the text before the first "/":
        // "AES/ECB/PKCS5Padding" gives "AES", and a 16-character ASCII key gives 16 bytes.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm.split("/")[0]));
        return cipher;
    }
}
