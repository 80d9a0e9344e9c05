/*
 * Exposes device information and the tracking switch as bridge methods, forwarding each call
 * directly to DeviceInfo and DeviceManager.
 */
package mobi.oneway.sdk.port;

import mobi.oneway.sdk.bridge.BridgeMethod;
import mobi.oneway.sdk.core.DeviceInfo;
import mobi.oneway.sdk.device.DeviceManager;

public class DeviceBridge {

    @BridgeMethod
    public static String getDeviceInfo() {
        return DeviceInfo.get();
    }

    @BridgeMethod
    public static void setTrackingEnabled(Boolean enabled) {
        DeviceManager.enableTracking(enabled);
    }

}
