/*
 * Builds and runs single HTTP requests over HttpURLConnection, either blocking through execute or
 * on a background task through executeAsync. The response body is either buffered in memory or
 * streamed to a file. Callers configure a request through chained setters; execute then runs
 * prepare, openConnection, writeBody and copyResponse in that order, filling an HttpResponse and
 * reporting progress to an optional ProgressListener. Async requests sit in a shared static list
 * so cancelAll can flag them, and the cancel flag stops the copy loop between reads.
 */
package mobi.oneway.sdk.http;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import mobi.oneway.sdk.base.BaseAsyncTask;
import mobi.oneway.sdk.bridge.EventDispatcher;
import mobi.oneway.sdk.core.AppContext;
import mobi.oneway.sdk.core.SdkStorage;
import mobi.oneway.sdk.util.AppInfo;
import mobi.oneway.sdk.util.FileUtil;
import mobi.oneway.sdk.util.IoUtil;
import mobi.oneway.sdk.util.Logger;
import mobi.oneway.sdk.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
    private static final String TAG = "OnewaySdk-Http";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_HEAD = "HEAD";
    private static final int DEFAULT_TIMEOUT = 10 * 1000;
    /**
     * Async requests in flight, guarded by the synchronized static register, unregister and
     * cancelAll.
     */
    private static final List<HttpRequest> pendingRequests;
    /**
     * Cached result of buildUserAgent, shared by every instance once it is built.
     */
    private static String userAgent;

    static {
        pendingRequests = new ArrayList<>();
        // Runs once, when the class is first loaded. It needs AppContext to be available by then,
        // and any failure is only logged.
        clearOldCache();// 删除老版本的数据
    }

    /**
     * Query parameters that prepare appends to the URL, URL-encoded at that point.
     */
    private final Map<String, String> urlParams = new HashMap<>();
    /**
     * Request headers; prepare adds User-Agent here, which replaces any value the caller set.
     */
    private final Map<String, String> headers = new HashMap<>();


    private ProgressListener listener;
    private String downloadPath;
    private String method;
    private String body;
    private String url;

    private int readTimeout = DEFAULT_TIMEOUT;
    private int connectTimeout = DEFAULT_TIMEOUT;


    /**
     * When true, a download is appended to an existing file instead of replacing it.
     */
    private boolean append = false;
    /**
     * Volatile because cancel is called from other threads while the copy loop on the worker
     * thread reads the flag.
     */
    private volatile boolean canceled = false;

    /**
     * Joins entries as key=value pairs separated by '&' in the map's iteration order, then removes
     * the trailing '&', so the map must hold at least one entry. With escape on, {"a b":"1"}
     * becomes "a+b=1".
     */
    public static String buildQuery(Map<String, String> values, boolean escape) {
        StringBuilder builder = new StringBuilder();
        for (String key : values.keySet()) {
            String value = values.get(key);
            if (escape) {
                key = urlEncode(key);
                value = urlEncode(value);
            }

            builder.append(key).append('=').append(value).append('&');
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }


    /**
     * Only sets each pending request's flag; connections are not closed, so a request blocked in a
     * read stops after that read returns.
     */
    public static synchronized void cancelAll() {
        for (HttpRequest request : pendingRequests) {
            request.cancel();
        }
        pendingRequests.clear();
    }


    public HttpRequest(String url) {
        this.setUrl(url);
    }

    /**
     * size is the server's Content-Length, or -1 when unknown. Returns the number of bytes copied;
     * a cancel ends the loop early and returns the partial count without an exception. Both
     * streams are closed at the end, which also closes the caller's outputStream.
     */
    private int copyResponse(HttpURLConnection connection, OutputStream outputStream, HttpResponse response) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            int size = connection.getContentLength();
            out = new BufferedOutputStream(outputStream);
            in = new BufferedInputStream(connection.getInputStream());

            byte[] buf = new byte[1024];
            int len, count = 0;
            // Cancel is checked before each read of up to 1024 bytes, and the listener gets the
            // running total after every chunk.
            while (!this.isCanceled() && (len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                count += len;
                notifyProgress(size, count, response);
            }
            out.flush();
            return count;
        } finally {
            IoUtil.closeQuietly(in, out);
        }
    }

    /**
     * Runs on whichever thread runs execute, which for executeAsync is the background thread.
     */
    private void notifyProgress(int size, int count, HttpResponse response) {
        if (this.listener != null) this.listener.onProgress(size, count, response);
    }

    private void writeBody(HttpURLConnection connection) throws IOException {
        if (METHOD_POST.equals(getMethod())) { // 针对POST请求单独设置setDoOutput
            PrintWriter writer = null;
            try {
                connection.setDoOutput(true);
                writer = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                if (!TextUtils.isEmpty(body)) {
                    writer.write(body);// 将setBody的内容写入请求体
                } else if (!TextUtils.isEmpty(getQuery())) {
                    writer.write(getQuery());
                }
                writer.flush();
            } finally {
                IoUtil.closeQuietly(writer);
            }
        }
    }

    /**
     * Every line goes through log, so nothing is written unless debug logging is on.
     */
    private void logResponse(HttpResponse response) {
        log("Request Success ===== ", getMethod(), " ", this.url);

        if (!this.urlParams.isEmpty()) {
            log("urlParams: ", this.urlParams);
        }
        if (!this.headers.isEmpty()) {
            log("headers: ", this.headers);
        }
        if (this.body != null) {
            log("body: ", this.body);
        }
        log("Response code = ", response.getStatusCode());
        if (isDownloading()) {
            log("downloaded to file: " + this.downloadPath);
        } else {
            log("response Body: " + response.getText());
        }
    }

    private void log(Object... objects) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, StringUtil.join(" ", objects));
        }
    }

    private void notifyFinish(int size, int count, HttpResponse response) {
        if (this.listener != null) this.listener.onFinish(size, count, response);
    }

    private static synchronized void register(HttpRequest request) {
        pendingRequests.add(request);
    }

    /**
     * Returns null for null input, and returns the raw value unencoded if UTF-8 is reported as
     * unsupported.
     */
    private static String urlEncode(String value) {
        try {
            return value == null ? null : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
            return value;
        }
    }

    private static synchronized void unregister(HttpRequest request) {
        pendingRequests.remove(request);
    }


    /**
     * Download mode is chosen only by a non-null path from setDownloadPath or downloadTo.
     */
    private boolean isDownloading() {
        return downloadPath != null;
    }

    // 设置相应的setXXXX属性
    private HttpURLConnection openConnection() throws IOException {
        URL url = new URL(this.getUrl());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Redirects are not followed, so a 3xx status reaches the caller as is.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(this.getConnectTimeout());
        connection.setReadTimeout(this.getReadTimeout());
        connection.setRequestMethod(this.getMethod());
        connection.setRequestProperty("Accept-Encoding", "");
        if (!headers.isEmpty()) {
            for (String key : headers.keySet()) {
                connection.setRequestProperty(key, headers.get(key));
            }
        }
        // https 连接使用自定义的 HostnameVerifier 和 SSLSocketFactory
        if (URLUtil.isHttpsUrl(this.url)) {
            // URLUtil.isHttpsUrl checks the scheme of the same url string, and an https URL yields
            // an HttpsURLConnection, so this cast holds.
            HttpsURLConnection sslCon = ((HttpsURLConnection) connection);
            sslCon.setHostnameVerifier(SslConfig.getHostnameVerifier());
            sslCon.setSSLSocketFactory(SslConfig.getSocketFactory());
        }
        return connection;
    }

    // 准备请求
    private void prepare() {
        // The method defaults to GET and is upper-cased, so "post" also passes the POST check in
        // writeBody. A timeout that is not positive throws IllegalArgumentException out of execute
        // before any connection is opened.
        if (this.method == null) this.method = "GET";
        this.method = this.method.toUpperCase();
        if (getReadTimeout() <= 0)
            throw new IllegalArgumentException("read timeout=" + getReadTimeout() + " is <= 0.");
        if (getConnectTimeout() <= 0)
            throw new IllegalArgumentException("connect timeout=" + getConnectTimeout() + " is <= 0.");

        // 拼接在url上面的参数addParam()
        if (!urlParams.isEmpty()) {
            url += (url.indexOf("?") > 0 ? "&" : "?");
            url += buildQuery(urlParams, true);
        }

        String userAgent = EventDispatcher.userAgent;
        // A user agent set in EventDispatcher takes precedence. Otherwise one is built once and
        // cached.
        if (userAgent == null || userAgent.length() <= 0) {
            userAgent = buildUserAgent();
        }

        // 设置 User-Agent 请求头
        addHeader("User-Agent", userAgent);
    }

    /**
     * Prefers the app name and falls back to the package name, then URL-encodes it and uses
     * "OnewaySdk" only when that leaves null. The result looks like "My+App/" followed by the
     * http.agent system property.
     */
    private static String buildUserAgent() {
        if (userAgent != null) {
            return userAgent;
        }
        Context context = AppContext.getContext();
        String partner = AppInfo.getAppName(context);
        if (partner == null) {
            partner = AppInfo.getPackageName(context);
        }
        partner = urlEncode(partner);
        if (partner == null) {
            partner = "OnewaySdk";
        }
        userAgent = partner + "/" + System.getProperty("http.agent");
        return userAgent;
    }

    /**
     * Deletes the SdkStorage file and every cache-directory entry whose name starts with one of
     * the listed prefixes; any Throwable from these steps is caught and only logged at info level.
     */
    private static void clearOldCache() {
        try {
            FileUtil.delete(SdkStorage.getFile("http_V1"));
            File cacheDir = FileUtil.getCacheDir(AppContext.getContext(), null);
            if (cacheDir != null) {
                final String[] oldPrefix = new String[]{"V1", "OnewaySdkCache-", "OnewaySdkStorage-"};
                File[] oldFiles = cacheDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if (filename != null) {
                            for (String prefix : oldPrefix) {
                                if (filename.startsWith(prefix)) {
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                });
                for (File oldFile : oldFiles) {
                    if (oldFile != null) {
                        FileUtil.delete(oldFile);
                    }
                }
            }
        } catch (Throwable t) {
            Logger.info("clearOldVerCache error:" + t);
        }
    }

    public HttpRequest setTimeouts(int connectTimeout, int readTimeout) {
        this.setConnectTimeout(connectTimeout);
        this.setReadTimeout(readTimeout);
        return this;
    }

    public HttpRequest setBody(String body) {
        this.body = body;
        return this;
    }

    public HttpRequest addParam(String key, Object value) {
        // Values go through String.valueOf, so a null value is sent as the text "null".
        this.urlParams.put(key, String.valueOf(value));
        return this;
    }

    public HttpRequest addHeader(String key, String value) {
        // Replaces any earlier value for the same key.
        this.headers.put(key, value);
        return this;
    }

    public HttpRequest setDownloadPath(String downloadPath, boolean append) {
        // Passing null switches the request back to in-memory mode.
        this.downloadPath = downloadPath;
        this.append = append;
        return this;
    }

    public HttpRequest addHeaders(Map<String, String> headers) {
        if (headers != null && headers.size() > 0) {
            this.headers.putAll(headers);
        }
        return this;
    }

    public HttpRequest setListener(ProgressListener listener) {
        this.listener = listener;
        return this;
    }

    // 发起异步请求
    public HttpRequest executeAsync(final ResponseCallback callback) {
        // The request is registered before the task starts so cancelAll can reach it; deliver and
        // onError both unregister it.
        register(this);
        new BaseAsyncTask() {
            @Override
            protected Object doInBackground(Object[] args) throws IOException {
                return request((HttpRequest[]) args);
            }

            protected HttpResponse request(HttpRequest... params) throws IOException {
                // The background work is a plain execute of this instance.
                return HttpRequest.this.execute();
            }

            @Override
            protected void onPostExecute(Object arrival) {
                this.deliver((HttpResponse) arrival);
            }

            @Override
            protected void onError(Throwable throwable) {
                Logger.exception("Exception on WebRequest executing. Canceled: " + HttpRequest.this.isCanceled() + ", url:" + HttpRequest.this.url, throwable);
                unregister(HttpRequest.this);
                // A canceled request gets no callback here. Otherwise any partial download file is
                // deleted, and onFailure receives an HttpResponse carrying the exception.
                if (!HttpRequest.this.isCanceled()) {
                    if (HttpRequest.this.downloadPath != null) {
                        FileUtil.deleteFile(HttpRequest.this.downloadPath);
                    }
                    callback.onFailure(throwable, new HttpResponse(HttpRequest.this).setException(throwable));
                }
            }

            protected void deliver(HttpResponse response) {
                unregister(HttpRequest.this);
                // A cancel during the copy makes execute return normally with partial data; this
                // branch turns that case into onFailure with an IllegalStateException.
                if (response.isCanceled()) {
                    callback.onFailure(new IllegalStateException("Request has been closed."), response);
                } else {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void interrupt() {
                // The flag is set before delegating so the copy loop stops at its next check.
                HttpRequest.this.cancel();
                super.interrupt();
            }
        }.execute(new HttpRequest[0]);
        return this;
    }

    public void setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
    }

    public HttpRequest downloadTo(String path) {
        this.setDownloadPath(path, false);
        return this;
    }

    public HttpRequest addParams(Map<String, String> params) {
        if (params != null && params.size() > 0) {
            this.urlParams.putAll(params);
        }
        return this;
    }

    public void cancel() {
        // Only sets the flag; execute checks it only inside the copy loop, so work outside that
        // loop still completes.
        this.canceled = true;
        Logger.info("Cancel Request: ", this.url);
    }

    public void setReadTimeout(int timeout) {
        this.readTimeout = timeout;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public boolean isCanceled() {
        return this.canceled;
    }

    public String getUrl() {
        return this.url;
    }

    public HttpRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public String getMethod() {
        return this.method;
    }

    public String getQuery() {
        // Parses the current url, so after prepare the result includes the appended parameters.
        // Returns null when there is no query or the URL is malformed.
        try {
            URL oneUrl = new URL(this.url);
            return oneUrl.getQuery();
        } catch (MalformedURLException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public int getReadTimeout() {
        return this.readTimeout;
    }

    public String getString() throws IOException {
        // The installed interceptor gets the first chance, and any non-null string it returns is
        // used as the body without a network call. Otherwise execute runs and its body text is
        // returned, which is null for a download.
        RequestInterceptor interceptor = RequestInterceptors.getInterceptor();
        String requestString = interceptor == null ? null : interceptor.intercept(this);
        if (requestString == null) {
            return this.execute().getText();
        } else {
            return requestString;
        }
    }

    public JSONObject getJson() throws IOException, JSONException {
        // The text must parse as a JSON object, or JSONException is thrown.
        return new JSONObject(this.getString());
    }

    // 同步执行请求
    public HttpResponse execute() throws IOException {
        // Runs on the calling thread and blocks until the body is fully copied or the request is
        // canceled.
        HttpURLConnection connection = null;
        HttpResponse response = new HttpResponse(this);
        try {
            this.prepare();// 准备请求
            connection = this.openConnection();// 打开连接
            this.writeBody(connection);// 写入请求体

            // Reading the status sends the request. For status 400 and above
            // HttpURLConnection.getInputStream throws, so error responses come out of copyResponse
            // as an IOException.
            response.setStatusCode(connection.getResponseCode());
            response.setHeaders(connection.getHeaderFields());

            // 获取响应内容的长度
            int contentLength = connection.getContentLength();
            response.setContentLength(contentLength);
            // The listener first sees count 0 with the reported length, which is -1 if the server
            // sent none.
            this.notifyProgress(contentLength, 0, response);

            int count;
            if (this.isDownloading()) {
                response.setFilePath(downloadPath);
                // The file is opened before the copy, so it is created or truncated (or kept for
                // appending) even if the copy then fails.
                FileOutputStream out = new FileOutputStream(this.downloadPath, this.append);
                count = this.copyResponse(connection, out, response);
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                count = this.copyResponse(connection, out, response);
                // A ByteArrayOutputStream still returns its bytes after copyResponse has closed
                // it.
                response.setBytes(out.toByteArray());// 设置response内容
            }
            notifyFinish(contentLength, count, response);
            logResponse(response);
        } finally {
            // Disconnect runs on success and failure alike; the response is returned only when no
            // exception escapes.
            IoUtil.disconnect(connection);
        }
        return response;
    }
}
