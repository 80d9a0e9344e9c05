/*
 * Two outcomes of an operation: complete or failed.
 */
package mobi.oneway.sdk.constant;

public enum ResultState {
    COMPLETE, FAILED
}
