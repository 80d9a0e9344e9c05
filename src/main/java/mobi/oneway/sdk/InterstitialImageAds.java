/*
 * Static facade for interstitial image ads that forwards each call to SdkController or AdRegistry
 * with the interstitialimage AdType. It has the same shape as InterstitialAds, but its listener,
 * readiness and placement state sit under a separate AdRegistry key from the plain interstitial
 * ones.
 */
package mobi.oneway.sdk;

import android.app.Activity;

import mobi.oneway.sdk.ads.SdkController;
import mobi.oneway.sdk.core.AdRegistry;
import mobi.oneway.sdk.model.AdType;

public class InterstitialImageAds {

    private static final AdType adType = AdType.interstitialimage;

    public static void show(Activity activity) {
        show(activity, null);
    }

    public static void show(Activity activity, String placementId) {
        // Shows with the last flag false, as the plain interstitial facade does.
        SdkController.show(activity, adType, placementId, false);
    }

    public static void setListener(InterstitialImageListener listener) {
        AdRegistry.setListener(adType, listener);
    }

    public static boolean isReady() {
        return AdRegistry.isReady(adType);
    }

    public static InterstitialImageListener getListener() {
        return (InterstitialImageListener) AdRegistry.getListener(adType);
    }

    public static void removeListener(InterstitialImageListener listener) {
        AdRegistry.removeListener(adType, listener);
    }

    public static OnewayPlacementState getPlacementState() {
        return AdRegistry.getPlacementState(adType);
    }
}
