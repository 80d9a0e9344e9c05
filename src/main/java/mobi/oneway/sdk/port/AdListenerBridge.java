/*
 * Turns ad lifecycle notifications arriving as bridge methods into callbacks on the listener
 * registered for a placement. Each public notify method maps its string arguments to an event type
 * and typed values. dispatchEvent then looks up the listener in AdRegistry and posts the callback
 * through ThreadHelper, so the listener runs later, not on the caller's thread. The boolean result
 * only tells whether a listener was found when the call was made, not whether the callback has
 * run.
 */
package mobi.oneway.sdk.port;

import android.text.TextUtils;

import mobi.oneway.sdk.OnewayAdCloseType;
import mobi.oneway.sdk.OnewaySdkError;
import mobi.oneway.sdk.core.AdRegistry;
import mobi.oneway.sdk.base.BaseContentListener;
import mobi.oneway.sdk.bridge.BridgeMethod;
import mobi.oneway.sdk.constants.AdEventType;
import mobi.oneway.sdk.util.Logger;
import mobi.oneway.sdk.util.ThreadHelper;

public class AdListenerBridge {
    @BridgeMethod
    public static boolean notifyReady(String placement) {
        return dispatchEvent(AdEventType.ready, placement, null);
    }

    @BridgeMethod
    public static boolean notifyStart(String placement, String adId) {
        return dispatchEvent(AdEventType.start, placement, adId);
    }

    @BridgeMethod
    public static boolean notifyFinish(String placement, String closeType, String adId) {
        // OnewayAdCloseType.valueOf throws IllegalArgumentException for a name that matches no
        // constant, and NullPointerException for null, so nothing is dispatched in either case.
        return dispatchEvent(AdEventType.finish, placement, adId, OnewayAdCloseType.valueOf(closeType));
    }

    @BridgeMethod
    public static boolean notifyClick(String placement, String adId) {
        return dispatchEvent(AdEventType.click, placement, adId);
    }

    @BridgeMethod
    public static boolean notifyClose(String placement, String closeType, String adId) {
        return dispatchEvent(AdEventType.close, placement, adId, OnewayAdCloseType.valueOf(closeType));
    }

    @BridgeMethod
    public static boolean notifyError(String placement, String errorType, String msg) {
        boolean ret = true;
        // An empty or null placement marks a global error, which goes to AdRegistry.dispatchError
        // and always returns true. Otherwise the error reaches only that placement's listener, and
        // the result depends on finding it.
        if (TextUtils.isEmpty(placement)) {
            AdRegistry.dispatchError(OnewaySdkError.valueOf(errorType), msg);
        } else {
            ret = dispatchEvent(AdEventType.error, placement, null, OnewaySdkError.valueOf(errorType), msg);
        }
        return ret;
    }

    /**
     * args holds extra values by position: args[0] is the close type for finish and close, and for
     * error args[0] is the error type and args[1] the message. The ready, start and click events
     * pass no extras.
     */
    private static boolean dispatchEvent(final AdEventType event, final String placement, final String adId, final Object... args) {
        final BaseContentListener listener = AdRegistry.find(placement);
        if (listener == null) {
            Logger.warn("This is no listener for placement " + placement);
            return false;
        }
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (event == AdEventType.ready) {
                    listener.onAdReady();
                } else if (event == AdEventType.start) {
                    listener.onAdShow(adId);
                } else if (event == AdEventType.click) {
                    listener.onAdClick(adId);
                } else if (event == AdEventType.finish) {
                    listener.onAdFinish(adId, (OnewayAdCloseType) args[0]);
                } else if (event == AdEventType.close) {
                    listener.onAdClose(adId, (OnewayAdCloseType) args[0]);
                } else if (event == AdEventType.error) {
                    listener.onSdkError((OnewaySdkError) args[0], (String) args[1]);
                }
            }
        });
        return true;
    }
}
