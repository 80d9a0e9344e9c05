/*
 * Hands out HttpsURLConnection's process-wide default hostname verifier and socket factory, so
 * callers get whatever defaults are set at the time of the call.
 */
package mobi.oneway.sdk.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The platform's own TLS checks.
 */
public class SslConfig {
    public static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    public static SSLSocketFactory getSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
