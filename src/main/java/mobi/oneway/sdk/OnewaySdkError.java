package mobi.oneway.sdk;

/**
 * Errors the app's listeners hear: INITIALIZE_FAILED from the SDK itself, the others by name from the ad page.
 */
public enum OnewaySdkError {
    /**
     * The ad page names these errors, so renaming a constant breaks that match.
     */
    INITIALIZE_FAILED, SHOW_ERROR, VIDEO_PLAYER_ERROR, INTERNAL_ERROR
}
