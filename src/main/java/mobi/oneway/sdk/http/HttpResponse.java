/*
 * Holds the result of one HttpRequest: status, headers, content length, and either the body bytes
 * or the path of the downloaded file. For failed async calls it also holds the exception.
 * HttpRequest.execute fills it through the setters as data arrives, and toJson renders it as JSON.
 */
package mobi.oneway.sdk.http;

import java.util.List;
import java.util.Map;

import mobi.oneway.sdk.util.Base64Util;
import mobi.oneway.sdk.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {
    private Map<String, List<String>> headers;
    private HttpRequest request;
    private Throwable exception;
    private String filePath;

    private int statusCode;
    private long contentLength;
    private byte[] bytes;

    /**
     * Package-private, so only classes in this package, such as HttpRequest, create responses.
     */
    HttpResponse(HttpRequest request) {
        this.setRequest(request);
    }

    // toJson()
    private String headersJson() {
        // Header values are joined with "||", so Set-Cookie [a, b] becomes "a||b". Null keys,
        // which HttpURLConnection uses for the status line, are skipped.
        if (this.headers == null) {
            return "null";
        } else {
            JSONObject jsonHeaders = new JSONObject();
            for (Map.Entry<String, List<String>> entry : this.headers.entrySet()) {
                String key = entry.getKey();
                if (key != null) {
                    String value = StringUtil.join("||", entry.getValue().toArray());
                    try {
                        jsonHeaders.put(key, value);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }
            }
            return jsonHeaders.toString();
        }
    }


    public String getRequestUrl() {
        return getRequest().getUrl();
    }

    public HttpResponse setException(Throwable e) {
        this.exception = e;
        return this;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setContentLength(long length) {
        this.contentLength = length;
    }

    public void setFilePath(String downloadPath) {
        this.filePath = downloadPath;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public void setRequest(HttpRequest request) {
        this.request = request;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public String getText() {
        // Decodes with the platform default charset, and returns null for downloads, where bytes
        // are never set.
        return this.bytes == null ? null : new String(this.bytes);
    }

    public String getFilePath() {
        return this.filePath;
    }

    public HttpRequest getRequest() {
        return this.request;
    }

    public Map<String, List<String>> getHeaders() {
        return this.headers;
    }

    public long getContentLength() {
        return this.contentLength;
    }

    public boolean isCanceled() {
        // Reports the request's cancel flag, and false when no request is attached.
        return this.request != null && request.isCanceled();
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public JSONObject toJson() {
        // The body is Base64-encoded, and headers are stored as a JSON string, not a nested
        // object. The bytes and file keys appear only when set, and null is returned if JSONObject
        // rejects a value.
        try {
            JSONObject json = new JSONObject();
            json.put("code", this.statusCode);
            if (this.bytes != null) {
                json.put("bytes", new String(Base64Util.encode(this.bytes)));
            }

            json.put("contentLength", this.contentLength);
            json.put("headers", this.headersJson());
            if (this.filePath != null) {
                json.put("file", this.filePath);
            }
            return json;
        } catch (JSONException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return this.toJson().toString();
    }
}
