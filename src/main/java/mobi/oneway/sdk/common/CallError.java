/*
 * Error codes for a missing method or a failed invocation.
 */
package mobi.oneway.sdk.common;

public enum CallError {
    METHOD_NOT_FOUND, INVOCATION_FAILED
}
