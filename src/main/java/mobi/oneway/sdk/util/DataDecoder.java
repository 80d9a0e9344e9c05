package mobi.oneway.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class DataDecoder {
    /**
     * Base64 text from the page back to UTF-8 text.
     */
    public static String decode(String data) {
        // DEFAULT decoding accepts line breaks in the input; "aGk=" gives "hi".
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
