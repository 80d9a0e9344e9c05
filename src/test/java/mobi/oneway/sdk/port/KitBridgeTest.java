/*
 * Drives KitBridge calls through a page from OnewayPage.bridges() and checks what they leave
 * behind: lines under the OnewaySdk tag in Robolectric's ShadowLog, the debug flag, a WebView
 * cache clear with disk files, fixed outputs of the text encoders, and a keyed cipher round trip.
 * Unknown bridges, unknown methods and arguments of the wrong type all come back as
 * METHOD_NOT_FOUND. The logging test restores the log level and debug flag in a finally block, so
 * a failed call midway does not leave them at ERROR and on.
 */
package mobi.oneway.sdk.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import mobi.oneway.sdk.OnewayPage;

/** The page's native kit: logging, debug, cache and text codecs; and a call of no such method. */
@RunWith(RobolectricTestRunner.class)
public class KitBridgeTest {
    /**
     * Turns each ShadowLog entry for the OnewaySdk tag into "priority message", the same form the
     * assertions build. For example, Log.WARN (5) with "warn on" gives "5 warn on".
     */
    private static List<String> logged() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OnewaySdk")) lines.add(item.type + " " + item.msg);
        return lines;
    }

    @Test
    public void loggingDebugLevelAndCache() throws Exception {
        OnewayPage page = OnewayPage.bridges();
        try {
            // Must not reach the log, while the warning just after must; both checks come after
            // the finally block.
            page.ok("KitBridge", "logInfo", "info off");
            page.ok("KitBridge", "logWarning", "warn on");
            assertEquals("[false]", page.ok("KitBridge", "isDebugEnabled").toString());
            page.ok("KitBridge", "setDebug", true);
            assertEquals("[true]", page.ok("KitBridge", "isDebugEnabled").toString());
            // Once debug is on, this debug line is expected in the log.
            page.ok("KitBridge", "logDebug", "debug on");
            // From here on only ERROR and above may pass, so "warn below level" must be missing
            // from the log and "error on" present.
            page.ok("KitBridge", "setLogLevel", Log.ERROR);
            page.ok("KitBridge", "logWarning", "warn below level");
            page.ok("KitBridge", "logError", "error on");
        } finally {
            page.ok("KitBridge", "setLogLevel", Log.VERBOSE);
            page.ok("KitBridge", "setDebug", false);
        }
        List<String> lines = logged();
        assertTrue(lines.contains(Log.WARN + " warn on") && lines.contains(Log.DEBUG + " debug on")
                && lines.contains(Log.ERROR + " error on"));
        assertTrue(!lines.contains(Log.INFO + " info off") && !lines.contains(Log.WARN + " warn below level"));

        // clearCache answers with an empty array, and Robolectric's WebView shadow must record
        // that disk files were included in the clear.
        assertEquals("[]", page.ok("KitBridge", "clearCache").toString());
        assertTrue(shadowOf(page.web).didClearCacheIncludeDiskFiles());
    }

    @Test
    public void textCodecsAndCipherRoundTrip() throws Exception {
        OnewayPage page = OnewayPage.bridges();
        // A fixed expected value pins the output for these two arguments, so any change in how
        // encryptText combines them fails here.
        assertEquals("47ed29060ad062745855eca260d7d26c", page.ok("KitBridge", "encryptText", "abck", "12").get(0));
        // Expected form encoding: a space becomes '+', '&' and '=' are escaped, and the non-ASCII
        // character goes out as UTF-8 percent escapes; decodeText must invert it.
        assertEquals("a+b%26c%3D%E4%B8%AD", page.ok("KitBridge", "encodeText", "a b&c=中").get(0));
        assertEquals("a b&c=中", page.ok("KitBridge", "decodeText", "a+b%26c%3D%E4%B8%AD").get(0));
        assertEquals("hello page", page.ok("KitBridge", "decodeData", "aGVsbG8gcGFnZQ==").get(0));

        String key = "0123456789abcdef";
        // The arguments are the text, a 16-character key and a javax.crypto transformation name.
        // Failure is answered with the plain string "error", so the sealed text must be neither
        // that nor show the plain text.
        String sealed = page.ok("KitBridge", "encryptWithKey", "reward 50", key, "AES/ECB/PKCS5Padding").getString(0);
        assertTrue(sealed, !sealed.contains("reward") && !sealed.equals("error"));
        assertEquals("reward 50", page.ok("KitBridge", "decryptWithKey", sealed, key, "AES/ECB/PKCS5Padding").get(0));
        // A different key of valid length still gives "error" as an ordinary result, not a bridge
        // error.
        assertEquals("error", page.ok("KitBridge", "decryptWithKey", sealed, "fedcba9876543210", "AES/ECB/PKCS5Padding").get(0));
        // Five characters is not an AES key length (16, 24 or 32 bytes), so encryption fails and
        // answers "error".
        assertEquals("error", page.ok("KitBridge", "encryptWithKey", "x", "short", "AES/ECB/PKCS5Padding").get(0));

        // METHOD_NOT_FOUND covers three cases: a missing method, a known method given a string
        // where setLogLevel takes an int level, and an unknown bridge name.
        assertEquals("METHOD_NOT_FOUND", page.error("KitBridge", "noSuchMethod", "x"));
        assertEquals("METHOD_NOT_FOUND", page.error("KitBridge", "setLogLevel", "high"));
        assertEquals("METHOD_NOT_FOUND", page.error("NoSuchBridge", "logInfo", "x"));
    }
}
