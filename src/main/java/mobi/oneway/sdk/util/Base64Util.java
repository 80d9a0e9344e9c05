/*
 * Base64-encodes bytes as one unbroken line, with no newlines inserted.
 */
package mobi.oneway.sdk.util;

import android.util.Base64;

public class Base64Util {
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
