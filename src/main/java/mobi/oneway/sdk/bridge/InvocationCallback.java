/*
 * Holds the callback id of one page call and answers it with handleCallback(id, status, error,
 * [data]) through the current EventDispatcher. invoke answers OK with no error, and error answers
 * ERROR.
 */
package mobi.oneway.sdk.bridge;

/**
 * Answers one call of the page, by its callback id.
 */
public class InvocationCallback {
    private final String id;

    public InvocationCallback(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void invoke(Object... params) {
        invoke(CallbackStatus.OK, null, params);
    }

    public void invoke(CallbackStatus status, Enum<?> error, Object... params) {
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        // With no dispatcher the answer is dropped without any log.
        if (dispatcher != null) {
            dispatcher.send("handleCallback", id, status, error, params);
        }
    }

    public void error(Enum<?> error, Object... params) {
        invoke(CallbackStatus.ERROR, error, params);
    }
}
