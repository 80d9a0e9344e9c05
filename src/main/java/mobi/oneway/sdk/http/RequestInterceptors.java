/*
 * Holds one process-wide RequestInterceptor in a static field, which HttpRequest.getString
 * consults before any network call.
 */
package mobi.oneway.sdk.http;

public class RequestInterceptors {
    private static RequestInterceptor interceptor;

    public static RequestInterceptor getInterceptor() {
        return RequestInterceptors.interceptor;
    }

    public static void setInterceptor(RequestInterceptor interceptor) {
        RequestInterceptors.interceptor = interceptor;
    }
}
