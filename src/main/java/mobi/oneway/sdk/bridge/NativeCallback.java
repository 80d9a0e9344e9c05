package mobi.oneway.sdk.bridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A native method awaiting the page's answer to an invocation: called with the answer's CallbackStatus.
 */
public class NativeCallback {
    private final Object receiver;
    private final Method method;

    NativeCallback(Object receiver, Method method) {
        this.receiver = receiver;
        this.method = method;
    }

    public void invoke(String status, Object[] params) throws IllegalAccessException, InvocationTargetException {
        // Only the status reaches the method, so it must take a single CallbackStatus. params are
        // not passed on.
        method.invoke(receiver, CallbackStatus.valueOf(status));
    }
}
