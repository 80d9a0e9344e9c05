package mobi.oneway.sdk;

/**
 * How an ad ended, as named by the ad page in notifyFinish / notifyClose.
 */
public enum OnewayAdCloseType {
    /**
     * Only COMPLETED gets reported for a reward in MainWebActivity.
     */
    COMPLETED, SKIPPED, ERROR
}
