package mobi.oneway.sdk;

/**
 * NOT_AVAILABLE: no such placement; WAITING: not ready yet; READY: notifyReady seen; SHOWING: notifyStart seen.
 */
public enum OnewayPlacementState {
    NOT_AVAILABLE, WAITING, READY, SHOWING
}
