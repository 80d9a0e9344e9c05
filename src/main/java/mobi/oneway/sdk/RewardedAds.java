/*
 * Static facade for rewarded ads, forwarding each call to SdkController or AdRegistry with the
 * rewarded AdType. The listener, readiness and placement state live in AdRegistry under that key.
 */
package mobi.oneway.sdk;

import android.app.Activity;

import mobi.oneway.sdk.ads.SdkController;
import mobi.oneway.sdk.core.AdRegistry;
import mobi.oneway.sdk.model.AdType;

public class RewardedAds {
    private static final AdType adType = AdType.rewarded;

    public static void show(Activity activity) {
        show(activity, null);
    }

    public static void show(Activity activity, String placementId) {
        // Unlike the two interstitial facades, this passes true as the last argument to
        // SdkController.show.
        SdkController.show(activity, adType, placementId, true);
    }

    public static void setListener(RewardedListener listener) {
        AdRegistry.setListener(adType, listener);
    }

    public static boolean isReady() {
        return AdRegistry.isReady(adType);
    }

    public static RewardedListener getListener() {
        // A registry with no entry for the rewarded key gives null, because casting null succeeds.
        return (RewardedListener) AdRegistry.getListener(adType);
    }

    public static void removeListener(RewardedListener listener) {
        AdRegistry.removeListener(adType, listener);
    }

    public static OnewayPlacementState getPlacementState() {
        return AdRegistry.getPlacementState(adType);
    }
}
