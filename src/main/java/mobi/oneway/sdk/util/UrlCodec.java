/*
 * UTF-8 form encoding and decoding: encode turns "a b&c" into "a+b%26c".
 */
package mobi.oneway.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlCodec {
    public static String encode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8");
    }

    public static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If the charset were missing, the text comes back undecoded instead of failing.
            return text;
        }
    }
}
