package mobi.oneway.sdk.constants;

/**
 * What the video player reports on the PLAYER channel.
 */
public enum PlayerProperty {
    /**
     * Each property goes to the page by name on the PLAYER channel.
     */
    INFO, PREPARED, PROGRESS, COMPLETED, ERROR
}
