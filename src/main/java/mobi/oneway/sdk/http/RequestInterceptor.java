/*
 * Lets an installed hook answer HttpRequest.getString; a null return means fetch normally.
 */
package mobi.oneway.sdk.http;

public interface RequestInterceptor {

    String intercept(HttpRequest request);

}
