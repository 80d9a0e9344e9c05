/*
 * Lower-case ad event names, from ready through close and error.
 */
package mobi.oneway.sdk.constants;

public enum AdEventType {
    ready, start, click, finish, close, error
}
