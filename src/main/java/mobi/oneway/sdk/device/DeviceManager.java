/*
 * Holds one process-wide tracking flag, on at start; enableTracking turns it off for false or
 * null.
 */
package mobi.oneway.sdk.device;

public class DeviceManager {
    private static volatile boolean trackingEnabled = true;

    public static void enableTracking(Boolean enabled) {
        trackingEnabled = Boolean.TRUE.equals(enabled);
    }

    public static boolean isTrackingEnabled() {
        return trackingEnabled;
    }
}
