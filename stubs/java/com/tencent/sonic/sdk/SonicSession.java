/*
 * Stand-in for Tencent Sonic (not served by any registry): fetches a page ahead of the WebView with
 * the runtime's user agent and cookies, and hands it over through the runtime's
 * createWebResourceResponse when the WebView asks for that page.
 */
package com.tencent.sonic.sdk;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SonicSession {
    public static final int ERROR_CODE_CONNECT = -1;

    private final SonicRuntime runtime;
    public final String url;
    private final CountDownLatch fetched = new CountDownLatch(1);
    private SonicSessionClient client;
    private byte[] body;
    private String mimeType = "text/html";
    private String encoding = "utf-8";
    private final Map<String, String> headers = new HashMap<String, String>();

    SonicSession(SonicRuntime runtime, String url) {
        this.runtime = runtime;
        this.url = url;
    }

    void start() {
        runtime.postTaskToThread(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        }, 0);
    }

    /**
     * This stub always fetches from the network and keeps the page only in memory, unlike the
     * Sonic library, which caches pages on disk and can serve a stored copy.
     */
    private void fetch() {
        HttpURLConnection conn = null;
        try {
            if (!runtime.isNetworkValid()) {
                throw new IllegalStateException("network not valid");
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestProperty("User-Agent", runtime.getUserAgent());
            String cookie = runtime.getCookie(url);
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            List<String> setCookies = conn.getHeaderFields().get("Set-Cookie");
            if (setCookies != null) {
                runtime.setCookie(url, setCookies);
            }
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            String type = conn.getContentType();
            if (type != null) {
                mimeType = type.split(";")[0].trim();
                if (type.contains("charset=")) {
                    encoding = type.substring(type.indexOf("charset=") + 8).trim();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            body = out.toByteArray();
            runtime.log("SonicSession", Log.INFO, "fetched " + url + ": " + body.length + " bytes");
        } catch (Exception e) {
            runtime.log("SonicSession", Log.ERROR, "fetch " + url + " failed: " + e);
            runtime.notifyError(client, url, ERROR_CODE_CONNECT);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            fetched.countDown();
        }
    }

    public void bindClient(SonicSessionClient client) {
        this.client = client;
        client.bindSession(this);
    }

    void onClientReady() {
        client.loadUrl(url);
    }

    /** Waits up to 5 s for the fetch; null (the WebView loads by itself) for another URL or a failed fetch. */
    Object onClientRequestResource(String requestUrl) {
        if (!url.equals(requestUrl)) {
            return null;
        }
        try {
            fetched.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return null;
        }
        return body == null ? null : runtime.createWebResourceResponse(mimeType, encoding, new ByteArrayInputStream(body), headers);
    }
}
