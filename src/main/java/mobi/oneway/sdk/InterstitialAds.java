/*
 * Static facade for interstitial ads. Every method forwards to SdkController or AdRegistry with
 * the fixed interstitial AdType, so callers never pass a type themselves. The listener, the ready
 * flag and the placement state are kept in AdRegistry under that type.
 */
package mobi.oneway.sdk;

import android.app.Activity;

import mobi.oneway.sdk.ads.SdkController;
import mobi.oneway.sdk.core.AdRegistry;
import mobi.oneway.sdk.model.AdType;

public class InterstitialAds {

    private static final AdType adType = AdType.interstitial;

    public static void show(Activity activity) {
        // Delegates with a null placement id, and SdkController decides how to handle it.
        show(activity, null);
    }

    public static void show(Activity activity, String placementId) {
        // The last argument is false here, while RewardedAds passes true for the same call.
        SdkController.show(activity, adType, placementId, false);
    }

    public static void setListener(InterstitialListener listener) {
        AdRegistry.setListener(adType, listener);
    }

    public static boolean isReady() {
        return AdRegistry.isReady(adType);
    }

    public static InterstitialListener getListener() {
        return (InterstitialListener) AdRegistry.getListener(adType);
    }

    public static void removeListener(InterstitialListener listener) {
        AdRegistry.removeListener(adType, listener);
    }

    public static OnewayPlacementState getPlacementState() {
        return AdRegistry.getPlacementState(adType);
    }
}
