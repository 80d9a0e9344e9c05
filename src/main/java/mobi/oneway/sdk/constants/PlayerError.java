/*
 * Player errors: no video view, or an unsupported API level.
 */
package mobi.oneway.sdk.constants;

public enum PlayerError {
    VIDEOVIEW_NULL, API_LEVEL_ERROR
}
