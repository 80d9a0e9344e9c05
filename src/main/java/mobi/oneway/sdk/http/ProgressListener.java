/*
 * Receives transfer progress from HttpRequest; size is -1 when the length is unknown.
 */
package mobi.oneway.sdk.http;

public interface ProgressListener {

    void onProgress(int size, int count, HttpResponse response);


    void onFinish(int size, int count, HttpResponse response);

}
