/*
 * Reads device info from DeviceBridge as a JSON string in the answer data, with ANDROID_ID set
 * through Settings.Secure. After setTrackingEnabled(false), the deviceId key is left out while
 * apiLevel stays. The finally block turns tracking back on.
 */
package mobi.oneway.sdk.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.oneway.sdk.OnewayPage;

/** The device as the page asks for it; tracking off withholds its id. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBridgeTest {
    @Test
    public void deviceInfoAndTracking() throws Exception {
        OnewayPage page = OnewayPage.bridges();
        Settings.Secure.putString(page.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        JSONObject info = new JSONObject(page.ok("DeviceBridge", "getDeviceInfo").getString(0));
        assertEquals("a1b2c3d4", info.get("deviceId"));
        assertEquals(35, info.get("apiLevel"));
        try {
            // The void setter answers OK with empty data.
            assertEquals("[]", page.ok("DeviceBridge", "setTrackingEnabled", false).toString());
            info = new JSONObject(page.ok("DeviceBridge", "getDeviceInfo").getString(0));
            assertFalse(info.has("deviceId"));
            assertEquals(35, info.get("apiLevel"));
        } finally {
            page.ok("DeviceBridge", "setTrackingEnabled", true);
        }
    }
}
