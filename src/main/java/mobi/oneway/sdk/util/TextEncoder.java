/*
 * Hashes text to a lowercase hex digest string.
 */
package mobi.oneway.sdk.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TextEncoder {
    /**
     * The MD5 of the text's UTF-8 bytes, as 32 hex digits.
     */
    public static String encode(String text) throws UnsupportedEncodingException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // Each byte becomes two hex digits, negatives included: byte -1 prints as "ff",
                // byte 10 as "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this wrapping is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }
}
