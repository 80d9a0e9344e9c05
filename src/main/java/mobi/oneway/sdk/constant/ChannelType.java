package mobi.oneway.sdk.constant;

/**
 * The channel an event is reported to the ad page on (first argument of EventDispatcher.report).
 */
public enum ChannelType {
    /**
     * For example, the page sees "PLAYER" as handleEvent's first argument.
     */
    HTTP, BUFFER, RESOLVE, PLAYER
}
