/*
 * The two statuses a bridge answer carries: success or error.
 */
package mobi.oneway.sdk.bridge;

public enum CallbackStatus {
    OK, ERROR
}
