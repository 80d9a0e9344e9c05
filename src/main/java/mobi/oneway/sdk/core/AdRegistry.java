/*
 * A static registry of the app's listeners and the config's placements. Every method that touches
 * the maps locks on the class. setPlacements replaces all placements in config order, and each ad
 * type's default is the first flagged placement of that type. A placement starts WAITING. The
 * wrapper returned by find moves it to READY, SHOWING and back to WAITING as the page's events
 * pass through, and on close it also removes the video player. isReady and getPlacementState read
 * only the default placement's state.
 */
package mobi.oneway.sdk.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import mobi.oneway.sdk.OnewayAdCloseType;
import mobi.oneway.sdk.OnewayPlacementState;
import mobi.oneway.sdk.OnewaySdkError;
import mobi.oneway.sdk.ads.SdkController;
import mobi.oneway.sdk.base.BaseContentListener;
import mobi.oneway.sdk.model.AdType;
import mobi.oneway.sdk.util.ThreadHelper;

/**
 * The app's listener for each ad type and the placements of the ad server's config. A placement's state
 * follows the page's notifyReady / notifyStart / notifyClose, which reach the app through find(placement).
 */
public class AdRegistry {
    /**
     * One listener per ad type; setting another replaces it.
     */
    private static final Map<AdType, BaseContentListener> listeners = new EnumMap<>(AdType.class);
    /**
     * Insertion order follows the config, which decides the default when several placements of a
     * type are flagged. A repeated id keeps the later entry's value.
     */
    private static final Map<String, Placement> placements = new LinkedHashMap<>();

    public static class Placement {
        public final String id;
        public final AdType adType;
        public final boolean isDefault;
        public final String reportUrl;
        public final JSONObject config;
        /**
         * Volatile because the event wrapper writes it and isReady reads it without holding the
         * class lock.
         */
        volatile OnewayPlacementState state = OnewayPlacementState.WAITING;

        Placement(JSONObject json) throws JSONException {
            id = json.getString("id");
            // An adType naming no AdType constant throws IllegalArgumentException rather than
            // JSONException.
            adType = AdType.valueOf(json.getString("adType"));
            // Missing fields default: default to false, reportUrl to "", config to null.
            isDefault = json.optBoolean("default");
            reportUrl = json.optString("reportUrl");
            config = json.optJSONObject("config");
        }
    }

    /**
     * Replaces the placements with the config's: [{id, adType, default, reportUrl, config}, ...].
     */
    public static synchronized void setPlacements(JSONArray array) throws JSONException {
        // Cleared first, so an entry that fails to parse leaves only the entries before it.
        // Example: a third entry with no id leaves the first two stored.
        placements.clear();
        for (int i = 0; i < array.length(); i++) {
            Placement placement = new Placement(array.getJSONObject(i));
            placements.put(placement.id, placement);
        }
    }

    public static synchronized Placement getPlacement(String placementId) {
        return placementId == null ? null : placements.get(placementId);
    }

    public static synchronized String getDefaultPlacementId(AdType adType) {
        for (Placement placement : placements.values()) {
            // The first match in config order wins.
            if (placement.adType == adType && placement.isDefault) return placement.id;
        }
        return null;
    }

    public static synchronized void setListener(AdType adType, BaseContentListener listener) {
        // A null listener unregisters the type.
        if (listener == null) listeners.remove(adType);
        else listeners.put(adType, listener);
    }

    public static synchronized BaseContentListener getListener(AdType adType) {
        return listeners.get(adType);
    }

    public static synchronized void removeListener(AdType adType, BaseContentListener listener) {
        // Compares references, so an old listener cannot unregister a newer one set for the same
        // type.
        if (listeners.get(adType) == listener) listeners.remove(adType);
    }

    /**
     * Only the default placement counts. Example: a type with no flagged placement reads
     * NOT_AVAILABLE, even if other placements of it are READY.
     */
    public static OnewayPlacementState getPlacementState(AdType adType) {
        Placement placement = getPlacement(getDefaultPlacementId(adType));
        return placement == null ? OnewayPlacementState.NOT_AVAILABLE : placement.state;
    }

    public static boolean isReady(AdType adType) {
        return getPlacementState(adType) == OnewayPlacementState.READY;
    }

    /**
     * The listener of the placement's ad type, seen through the placement so that its state follows the
     * events; null when the placement is unknown or its type has no listener.
     */
    public static synchronized BaseContentListener find(String placementId) {
        Placement placement = getPlacement(placementId);
        BaseContentListener listener = placement == null ? null : listeners.get(placement.adType);
        // Each call makes a new wrapper, but all of them share the Placement object, so state
        // changes show through every wrapper.
        return listener == null ? null : new PlacementListener(placement, listener);
    }

    /**
     * An error tied to no placement: every listener hears it, on the main thread.
     */
    public static synchronized void dispatchError(final OnewaySdkError error, final String message) {
        // Copied into a set, so a listener registered for several types hears the error once, and
        // the posted tasks never touch the map.
        for (final BaseContentListener listener : new HashSet<>(listeners.values())) {
            ThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSdkError(error, message);
                }
            });
        }
    }

    private static class PlacementListener implements BaseContentListener {
        private final Placement placement;
        private final BaseContentListener listener;

        PlacementListener(Placement placement, BaseContentListener listener) {
            this.placement = placement;
            this.listener = listener;
        }

        @Override
        public void onAdReady() {
            // State is set before the app is told, so isReady is already true inside onAdReady.
            placement.state = OnewayPlacementState.READY;
            listener.onAdReady();
        }

        @Override
        public void onAdShow(String adId) {
            // While SHOWING, the placement no longer counts as ready.
            placement.state = OnewayPlacementState.SHOWING;
            listener.onAdShow(adId);
        }

        @Override
        public void onAdClick(String adId) {
            // Click, finish and error pass through without changing the state.
            listener.onAdClick(adId);
        }

        @Override
        public void onAdFinish(String adId, OnewayAdCloseType closeType) {
            listener.onAdFinish(adId, closeType);
        }

        @Override
        public void onAdClose(String adId, OnewayAdCloseType closeType) {
            // Back to WAITING, not READY, so the placement needs another onAdReady before isReady
            // is true. The video player is removed before the app hears the close.
            placement.state = OnewayPlacementState.WAITING;
            SdkController.removeVideoPlayer();
            listener.onAdClose(adId, closeType);
        }

        @Override
        public void onSdkError(OnewaySdkError error, String message) {
            listener.onSdkError(error, message);
        }
    }
}
