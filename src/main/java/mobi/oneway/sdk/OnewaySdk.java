/*
 * Static entry point for SDK-wide calls: init hands the activity and product id to SdkController,
 * and the other methods either toggle debug logging or report state from SdkProperties,
 * SdkController and Logger.
 */
package mobi.oneway.sdk;

import android.app.Activity;

import mobi.oneway.sdk.ads.SdkController;
import mobi.oneway.sdk.core.SdkProperties;
import mobi.oneway.sdk.util.Logger;

public class OnewaySdk {
    public static void init(Activity activity, String productId) {
        SdkController.initialize(activity, productId);
    }

    public static void setDebugMode(boolean openDebug) {
        Logger.setDebug(openDebug);
    }

    public static boolean isInitialized() {
        return SdkProperties.isInitialized();
    }

    public static boolean isReady() {
        return SdkController.isReady();
    }

    public static String getVersion() {
        // Returned as a fixed string literal rather than read from build metadata.
        return "2.1.1";
    }

    public static boolean isDebugMode() {
        return Logger.isDebugEnabled();
    }
}
