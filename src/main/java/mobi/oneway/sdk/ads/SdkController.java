/*
 * Brings the SDK up and shows ads. initialize stores the app's context, registers the activity
 * tracker and fetches the server's config. On success it stores the product and placements, then
 * makes the ad page on the main thread; any failure is broadcast to every listener as
 * INITIALIZE_FAILED. show resolves a placement, can put a full-screen video view on screen, and
 * asks AdShowGate on a fresh thread. A false answer removes the view and sends SHOW_ERROR to the
 * type's listener. removeVideoPlayer is also used when AdRegistry sees an ad close.
 */
package mobi.oneway.sdk.ads;

import android.app.Activity;
import android.view.ViewGroup;

import org.json.JSONObject;

import mobi.oneway.sdk.OnewaySdkError;
import mobi.oneway.sdk.base.BaseContentListener;
import mobi.oneway.sdk.bridge.EventDispatcher;
import mobi.oneway.sdk.core.AdRegistry;
import mobi.oneway.sdk.core.AppContext;
import mobi.oneway.sdk.http.HttpRequest;
import mobi.oneway.sdk.http.HttpResponse;
import mobi.oneway.sdk.http.ResponseCallback;
import mobi.oneway.sdk.model.AdType;
import mobi.oneway.sdk.port.ActivityTracker;
import mobi.oneway.sdk.port.VideoPlayerBridge;
import mobi.oneway.sdk.util.Logger;
import mobi.oneway.sdk.util.ThreadHelper;
import mobi.oneway.sdk.views.VideoPlayerView;

/**
 * Initializes the SDK from the ad server's config and shows ads through the ad page.
 * <p>The ad server's address is the JVM system property {@value #SERVER_PROPERTY}, default
 * {@value #DEFAULT_SERVER}; GET config?productId= answers {appKey, channel, webviewUrl,
 * placements: [{id, adType, default, reportUrl, config}]}.
 */
public class SdkController {
    public static final String SERVER_PROPERTY = "oneway.server";
    public static final String DEFAULT_SERVER = "https://sdk.oneway.example/";
    /**
     * A single tracker for the process, so the unregister and register pair below never adds it
     * twice.
     */
    private static final ActivityTracker TRACKER = new ActivityTracker();

    public static void initialize(Activity activity, final String productId) {
        AppContext.init(activity, productId);
        // Unregistering first lets initialize run again, even with another activity of the same
        // application, and still leaves one registration.
        activity.getApplication().unregisterActivityLifecycleCallbacks(TRACKER);
        activity.getApplication().registerActivityLifecycleCallbacks(TRACKER);
        // The property's value gets "config" appended directly, so it must end with a slash;
        // unset, the request goes to DEFAULT_SERVER + "config" with productId as a parameter.
        new HttpRequest(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + "config")
                .addParam("productId", productId)
                .executeAsync(new ResponseCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        try {
                            JSONObject config = new JSONObject(response.getText());
                            // optString gives "" for a missing appKey or channel rather than
                            // failing.
                            AppContext.setProduct(config.optString("appKey"), config.optString("channel"));
                            // getJSONArray and getString throw on a missing key, which lands in
                            // the catch below. Placements are already replaced when a missing
                            // webviewUrl fails, so the page is never created.
                            AdRegistry.setPlacements(config.getJSONArray("placements"));
                            final String url = config.getString("webviewUrl");
                            // The WebView is made on the main thread, not on the thread delivering
                            // the HTTP response.
                            ThreadHelper.post(new Runnable() {
                                @Override
                                public void run() {
                                    EventDispatcher.create(AppContext.getContext(), url);
                                }
                            });
                        } catch (Exception e) {
                            // Parse errors take the same path as network failures, with the
                            // exception and the response.
                            onFailure(e, response);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, HttpResponse response) {
                        String message = "config of product " + productId + ": " + throwable;
                        Logger.logError(message);
                        // No placement is tied to this error, so dispatchError tells every
                        // registered listener.
                        AdRegistry.dispatchError(OnewaySdkError.INITIALIZE_FAILED, message);
                    }
                });
    }

    /**
     * True only when the page has reported initialization and some ad type's default placement is
     * READY; a type without a default placement counts as NOT_AVAILABLE.
     */
    public static boolean isReady() {
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        if (dispatcher == null || !dispatcher.isInitialized()) {
            return false;
        }
        for (AdType adType : AdType.values()) {
            if (AdRegistry.isReady(adType)) return true;
        }
        return false;
    }

    /**
     * Shows the placement (the ad type's default when null) through the page; a video ad first gets a
     * VideoPlayerView on screen. When the page does not confirm in time, the listener hears onSdkError.
     */
    public static void show(Activity activity, final AdType adType, String placementId, final boolean isVideo) {
        // An explicit id wins; a null id falls back to the type's default. An unknown id, or no
        // default, gives null.
        final AdRegistry.Placement placement =
                AdRegistry.getPlacement(placementId != null ? placementId : AdRegistry.getDefaultPlacementId(adType));
        if (placement == null) {
            showFailed(adType, "no placement " + placementId + " for " + adType);
            return;
        }
        if (isVideo) {
            // Drops any earlier player, so the bridge points only at the view made here.
            removeVideoPlayer();
            VideoPlayerView view = new VideoPlayerView(activity);
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            VideoPlayerBridge.setVideoPlayerView(view);
            // Only READY until the page confirms the show; the worker thread then adds the ACTIVE
            // flag.
            VideoPlayerBridge.setState(VideoPlayerBridge.STATE_READY);
        }
        // The page call runs on its own thread, so the caller does not wait for the page's answer.
        new Thread() {
            @Override
            public void run() {
                boolean shown = false;
                try {
                    shown = AdShowGate.showAd(placement.id, placement.config, placement.reportUrl, isVideo);
                } catch (NoSuchMethodException e) {
                    Logger.exception("show", e);
                }
                if (shown) {
                    if (isVideo) VideoPlayerBridge.setState(VideoPlayerBridge.STATE_READY | VideoPlayerBridge.STATE_ACTIVE);
                } else {
                    // Taking the view off screen is posted to the main thread, since this code
                    // runs on the worker thread.
                    ThreadHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isVideo) removeVideoPlayer();
                        }
                    });
                    // showFailed posts the listener call itself, so calling it from this worker
                    // thread is fine.
                    showFailed(adType, "the ad page did not show placement " + placement.id);
                }
            }
        }.start();
    }

    /**
     * Takes the video player off screen (after a failed show, or when the ad closes).
     */
    public static void removeVideoPlayer() {
        // The view is detached only when it has a ViewGroup parent; the bridge's reference and
        // state are reset in every case, so calling this with no player just clears them.
        VideoPlayerView view = VideoPlayerBridge.getVideoPlayerView();
        if (view != null && view.getParent() instanceof ViewGroup) {
            view.stopPlayback();
            ((ViewGroup) view.getParent()).removeView(view);
        }
        VideoPlayerBridge.setVideoPlayerView(null);
        // State 0 clears every flag.
        VideoPlayerBridge.setState(0);
    }

    private static void showFailed(final AdType adType, final String message) {
        Logger.logError(message);
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                // The listener is looked up when the task runs; with no listener for the type the
                // error is only logged.
                BaseContentListener listener = AdRegistry.getListener(adType);
                if (listener != null) listener.onSdkError(OnewaySdkError.SHOW_ERROR, message);
            }
        });
    }
}
