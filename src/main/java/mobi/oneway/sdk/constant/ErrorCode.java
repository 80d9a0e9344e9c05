/*
 * A single error code, for failing to map headers.
 */
package mobi.oneway.sdk.constant;

public enum ErrorCode {
    MAPPING_HEADERS_FAILED
}
