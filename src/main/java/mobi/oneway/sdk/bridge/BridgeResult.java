package mobi.oneway.sdk.bridge;

import java.util.Arrays;

/**
 * What a bridge method answers the page: a status, the error (null on success) and data.
 */
public class BridgeResult {
    private final CallbackStatus status;
    /**
     * This is the error enum, and it is null on success. toString leaves it out when null.
     */
    private final Enum<?> message;
    private final Object[] data;

    private BridgeResult(CallbackStatus status, Enum<?> message, Object[] data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }

    public static BridgeResult success(Object... data) {
        return new BridgeResult(CallbackStatus.OK, null, data);
    }

    public static BridgeResult error(Enum<?> error, Object... data) {
        return new BridgeResult(CallbackStatus.ERROR, error, data);
    }

    /**
     * The answer to a call whose outcome comes later as an event carrying this id.
     */
    public static BridgeResult create(String callbackId) {
        // The callback id travels as the only data item.
        return success(callbackId);
    }

    public CallbackStatus getStatus() {
        return status;
    }

    public Enum<?> getMessage() {
        return message;
    }

    public Object[] getData() {
        return data;
    }

    @Override
    public String toString() {
        // For example "OK [native3]" or "ERROR METHOD_NOT_FOUND []".
        return status + (message == null ? "" : " " + message) + " " + Arrays.toString(data);
    }
}
