/*
 * Outcome of HttpRequest.executeAsync: onSuccess with the response, or onFailure with the cause
 * and a response.
 */
package mobi.oneway.sdk.http;

public interface ResponseCallback {

    void onSuccess(HttpResponse response);


    void onFailure(Throwable throwable, HttpResponse response);
}
