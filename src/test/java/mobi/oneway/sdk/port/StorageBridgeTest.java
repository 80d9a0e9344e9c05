/*
 * Exercises StorageBridge on the "public" and "private" storages: typed setters, reads, removal,
 * writing to disk with saveStorage and flushStorage, and clearing. SdkStorage.getFile locates the
 * storage-NAME.json file each storage is written to. Failures come back as error codes:
 * COULDNT_GET_VALUE, COULDNT_DELETE_VALUE, and COULDNT_GET_STORAGE for the name "ads" on every
 * call tried.
 */
package mobi.oneway.sdk.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import mobi.oneway.sdk.OnewayPage;
import mobi.oneway.sdk.core.SdkStorage;

/** The page's key-value storages. */
@RunWith(RobolectricTestRunner.class)
public class StorageBridgeTest {
    @Test
    public void setGetRemoveSaveFlushClear() throws Exception {
        OnewayPage page = OnewayPage.bridges();
        JSONObject object = new JSONObject().put("k", "v");
        // Each row holds a setter, a key and a value, and each setter must echo [key, value].
        // 10000000000L lies beyond the int range, so it shows whether a long keeps its full value.
        Object[][] sets = {{"setStringValue", "s", "text"}, {"setIntegerValue", "i", 5}, {"setLongValue", "l", 10000000000L},
                {"setDoubleValue", "d", 2.5}, {"setBooleanValue", "b", true}, {"setArrayValue", "a", new JSONArray().put(1)},
                {"setObjectValue", "o", object}};
        for (Object[] set : sets) {
            assertEquals(new JSONArray().put(set[1]).put(set[2]).toString(),
                    page.ok("StorageBridge", (String) set[0], "public", set[1], set[2]).toString());
        }
        // assertEquals compares with a boxed Long here, so the value must come back as a Long, not
        // as an Integer or a double.
        assertEquals(10000000000L, page.ok("StorageBridge", "getValue", "public", "l").get(0));
        assertEquals("{\"k\":\"v\"}", page.ok("StorageBridge", "getValue", "public", "o").get(0).toString());
        // With false, the test expects the values of "i" and "d" (5 and 2.5) as strings, in that
        // order. With true, it expects an empty list.
        assertEquals("[\"5\",\"2.5\"]", page.ok("StorageBridge", "getValues", "public", "[ID]", false).get(0).toString());
        assertEquals("[]", page.ok("StorageBridge", "getValues", "public", "[ID]", true).get(0).toString());

        page.ok("StorageBridge", "removeValue", "public", "s");
        // After removal a read fails. Removing the same key again also fails, with
        // COULDNT_DELETE_VALUE, instead of passing silently.
        assertEquals("COULDNT_GET_VALUE", page.error("StorageBridge", "getValue", "public", "s"));
        assertEquals("COULDNT_DELETE_VALUE", page.error("StorageBridge", "removeValue", "public", "s"));

        // The saved file must parse as JSON that keeps the boolean and the double as their own
        // types and has no entry for the removed key "s".
        page.ok("StorageBridge", "saveStorage", "public");
        File file = SdkStorage.getFile("storage-public.json");
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertEquals(true, saved.get("b"));
        assertEquals(2.5, saved.get("d"));
        assertFalse(saved.has("s"));

        // flushStorage also writes to disk: the private file must hold exactly the one entry, as
        // compact JSON.
        page.ok("StorageBridge", "setStringValue", "private", "token", "t1");
        page.ok("StorageBridge", "flushStorage", "private");
        assertEquals("{\"token\":\"t1\"}", new String(Files.readAllBytes(SdkStorage.getFile("storage-private.json").toPath()), "UTF-8"));

        // Clearing deletes the saved file as well as the entries, so a later read of "i" fails.
        page.ok("StorageBridge", "clearStorage", "public");
        assertFalse(file.exists());
        assertEquals("COULDNT_GET_VALUE", page.error("StorageBridge", "getValue", "public", "i"));

        // "ads" is not a storage these calls accept, whether they save, flush, clear, set or get.
        for (String method : new String[] {"saveStorage", "flushStorage", "clearStorage"}) {
            assertEquals("COULDNT_GET_STORAGE", page.error("StorageBridge", method, "ads"));
        }
        assertEquals("COULDNT_GET_STORAGE", page.error("StorageBridge", "setStringValue", "ads", "k", "v"));
        assertEquals("COULDNT_GET_STORAGE", page.error("StorageBridge", "getValue", "ads", "k"));
    }
}
