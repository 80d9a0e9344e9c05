/*
 * Reasons a host lookup fails, including unknown hosts and timeouts.
 */
package mobi.oneway.sdk.constants;

public enum HostError {
    INVALID_HOST, UNKNOWN_HOST, UNEXPECTED_EXCEPTION, TIMEOUT
}
