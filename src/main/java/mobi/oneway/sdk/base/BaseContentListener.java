package mobi.oneway.sdk.base;

import mobi.oneway.sdk.OnewayAdCloseType;
import mobi.oneway.sdk.OnewaySdkError;

/**
 * The app's ad listener; the SDK calls it on the main thread.
 */
public interface BaseContentListener {
    void onAdReady();

    void onAdShow(String adId);

    void onAdClick(String adId);

    void onAdFinish(String adId, OnewayAdCloseType closeType);

    void onAdClose(String adId, OnewayAdCloseType closeType);

    /**
     * Also used for errors tied to no placement; every registered listener hears those.
     */
    void onSdkError(OnewaySdkError error, String message);
}
