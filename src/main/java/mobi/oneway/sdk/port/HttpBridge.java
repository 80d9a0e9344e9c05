/*
 * Exposes POST, GET and HEAD requests to the bridge. Each converts a JSON header list into a map,
 * builds an HttpRequest, runs it asynchronously and immediately returns a BridgeResult bound to
 * the callback id. The real outcome is reported later on EventDispatcher's HTTP channel: COMPLETE
 * with body, status and headers, or FAILED. POST and GET first consult the global
 * RequestInterceptor; a non-null string from it is reported as a 200 response with no headers, and
 * no network call is made. Response headers are returned through toJsonHeaders as name-value
 * pairs.
 */
package mobi.oneway.sdk.port;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.oneway.sdk.bridge.BridgeMethod;
import mobi.oneway.sdk.bridge.BridgeResult;
import mobi.oneway.sdk.bridge.EventDispatcher;
import mobi.oneway.sdk.constant.ChannelType;
import mobi.oneway.sdk.constant.ErrorCode;
import mobi.oneway.sdk.constant.ResultState;
import mobi.oneway.sdk.http.HttpRequest;
import mobi.oneway.sdk.http.HttpResponse;
import mobi.oneway.sdk.http.RequestInterceptor;
import mobi.oneway.sdk.http.RequestInterceptors;
import mobi.oneway.sdk.http.ResponseCallback;
import mobi.oneway.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * the external API to handle the GET/POST/HEAD requests.
 *
 */
public class HttpBridge {
    /**
     * Public static; when non-empty it is appended as a query parameter to POST URLs that contain
     * getCampaign.
     */
    public static String campaignId = null;

    /**
     * Turns [[name,value],...] into a map, joining repeated names with a semicolon and space; for
     * example, [[a,1],[a,2]] gives a mapped to "1; 2". A null input returns null, not an empty
     * map. A malformed pair throws JSONException, which callers turn into MAPPING_HEADERS_FAILED.
     */
    private static Map<String, String> parseHeaders(JSONArray headersIn) throws JSONException{
        Map<String, String> headers = null;
        if(headersIn != null) {
            headers = new HashMap<>();
            for(int i = 0; i < headersIn.length(); i++){
                JSONArray header = headersIn.getJSONArray(i);
                String name = header.getString(0);
                String value = header.getString(1);

                if(headers.containsKey(name)) {
                    headers.put(name, headers.get(name) + "; " + value);
                }
                else{
                    headers.put(name, value);
                }
            }
        }
        return headers;
    }

    /**
     * Emits one pair per header name, keeping the last value; for example, {Set-Cookie:[a,b]}
     * gives [[Set-Cookie,b]]. A name with an empty value list adds a null element. A null or empty
     * map gives an empty array.
     */
    public static JSONArray toJsonHeaders(Map<String, List<String>> inHeaders) {
        JSONArray outHeaders = new JSONArray();
        if(inHeaders != null && inHeaders.size() != 0) {
            for(String header : inHeaders.keySet()) {
                JSONArray outHeader = null;
                for(String v : inHeaders.get(header)) {
                    //just get the last.
                    outHeader = new JSONArray();
                    outHeader.put(header);
                    outHeader.put(v);
                }
                outHeaders.put(outHeader);
            }
        }
        return outHeaders;
    }

    /**
     * 发送HTTP POST请求.
     *
     * 请求异步执行，成功或失败时通过EventDispatcher上报结果。
     *
     * @param callbackId 回调ID。
     * @param url 请求链接。
     * @param body 请求正文。
     * @param headers 请求的自定义头部，格式为二元JSON数组，例如: [["k1","v1"], ["k2","v2"]]。
     * @param ct 连接超时时间限制。
     * @param rt 读写超时时间限制。
     * @return bridge的返回结果。
     */
    @BridgeMethod
    public static BridgeResult postRequest(String callbackId,
                                            final String url,
                                            final String body,
                                            JSONArray headers,
                                            Integer ct,
                                            Integer rt) {
        //if getCampaign,add campaignId to url
        String requestUrl = url;
        // Appends with an ampersand, which expects url to already carry a query string. For
        // example, .../getCampaign?x=1 becomes .../getCampaign?x=1&campaignId=c1.
        if (url.contains("getCampaign") && !TextUtils.isEmpty(campaignId)){
            requestUrl += "&campaignId="+campaignId;
        }
        final String httpRequestUrl = requestUrl;

        //get headers
        Map<String, String> cusHeaders;
        // A header parse failure returns an error result at once, with no request sent and no
        // event reported.
        try{
            cusHeaders = parseHeaders(headers);

        }catch (Exception e){
            Logger.logError("handling request headers In Http Error:" + e.getMessage(), e);
            return BridgeResult.error(ErrorCode.MAPPING_HEADERS_FAILED, callbackId, e.getMessage());
        }

        //intercept first
        RequestInterceptor interceptor = RequestInterceptors.getInterceptor();
        // The interceptor sees only the URL. A non-null result is reported synchronously before
        // returning, and the call returns plain success instead of a callback-bound result.
        if (interceptor != null){
            HttpRequest httpRequest = new HttpRequest(requestUrl);
            String content = interceptor.intercept(httpRequest);
            if(content != null) {
                Logger.debug("request intercepted: " + content);
                //dispatch event
                EventDispatcher.getInstance().report(
                        ChannelType.HTTP,
                        ResultState.COMPLETE,
                        callbackId,
                        httpRequestUrl,
                        content,
                        200, // Http status code
                        null // Http headers
                );
                return BridgeResult.success();
            }
        }

        HttpRequest request = new HttpRequest(httpRequestUrl)
                .setMethod(HttpRequest.METHOD_POST)
                .setBody(body)
                .setTimeouts(ct, rt)
                .addHeaders(cusHeaders);

        // The callbacks run later; the dispatched event, not the returned value, carries the
        // response.
        request.executeAsync(new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                JSONArray respHeaders;

                try {
                    respHeaders = toJsonHeaders(response.getHeaders());

                } catch (Exception e) {
                    Logger.logError("handling response headers In Http Error", e);
                    EventDispatcher.getInstance().report(
                            ChannelType.HTTP,
                            ResultState.FAILED,
                            callbackId,
                            httpRequestUrl,
                            "Error parsing response headers"
                    );
                    return;
                }

                EventDispatcher.getInstance().report(
                        ChannelType.HTTP,
                        ResultState.COMPLETE,
                        callbackId,
                        httpRequestUrl,
                        response.getText(),
                        response.getStatusCode(), // Http status code
                        respHeaders // Http headers
                );
            }

            @Override
            public void onFailure(Throwable throwable, HttpResponse response) {
                // A cancelled request reports nothing, so its callback id never receives a FAILED
                // event.
                if (!response.isCanceled()) {
                    EventDispatcher.getInstance().report(
                            ChannelType.HTTP,
                            ResultState.FAILED,
                            callbackId,
                            httpRequestUrl,
                            throwable
                    );
                }
            }
        });

        return BridgeResult.create(callbackId);

    }

    /**
     * 发送HTTP GET请求.
     *
     * 请求异步执行，成功或失败时通过EventDispatcher上报结果。
     *
     * @param callbackId 回调ID。
     * @param url 请求链接。
     * @param headersJson 请求的自定义头部，格式为二元JSON数组，例如: [["k1","v1"], ["k2","v2"]]。
     * @param ct 连接超时时间限制。
     * @param rt 读写超时时间限制。
     * @return bridge的返回结果。
     */
    @BridgeMethod
    public static BridgeResult getRequest(final String callbackId,
                                          final String url,
                                          JSONArray headersJson,
                                          Integer ct,
                                          Integer rt) {
        // Without a dispatcher there is nowhere to report, so the call returns success without
        // sending anything.
        final EventDispatcher dispatcher = EventDispatcher.getInstance();

        //空检查
        if(dispatcher == null) {
            return BridgeResult.success();
        }

        // An empty header array is treated like null, so parseHeaders returns null instead of an
        // empty map.
        if(headersJson!=null&&headersJson.length() ==0){
            headersJson =null;
        }

        //get headers
        Map<String, String> cusHeaders;
        try{
            cusHeaders = parseHeaders(headersJson);

        }catch (Exception e){
            Logger.logError("handling request headers In Http Error", e);
            return BridgeResult.error(ErrorCode.MAPPING_HEADERS_FAILED, callbackId,e.getMessage());
        }

        //如果需要拦截，就拦截一次
        RequestInterceptor interceptor = RequestInterceptors.getInterceptor();
        if (interceptor != null){
            HttpRequest httpRequest = new HttpRequest(url);
            String content = interceptor.intercept(httpRequest);
            if(content != null){
                //拦截到的内容按200状态上报
                dispatcher.report(ChannelType.HTTP,
                        ResultState.COMPLETE,
                        callbackId,
                        url,
                        content,
                        200,
                        null);
                return BridgeResult.success();
            }
        }

        // No method is set here, so the request uses HttpRequest's default method.
        final HttpRequest request = new HttpRequest(url)
                .setTimeouts(ct, rt)
                .addHeaders(cusHeaders);

        request.executeAsync(new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                JSONArray respHeaders = null;
                // Unlike POST and HEAD, the COMPLETE report sits inside the try, so an exception
                // thrown while reporting also produces a FAILED report for the same callback.
                try {
                    respHeaders = toJsonHeaders(response.getHeaders());
                    // Report success
                    dispatcher.report(
                            ChannelType.HTTP,
                            ResultState.COMPLETE,
                            callbackId,
                            url,  // the url requested
                            response.getText(),
                            response.getStatusCode(), // Http status code
                            respHeaders // Http headers
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                    dispatcher.report(ChannelType.HTTP,
                            ResultState.FAILED,
                            callbackId,
                            url,
                            "Error parsing response headers"
                    );
                }
            }

            // Reports FAILED whether or not the request was cancelled, unlike the POST path.
            @Override public void onFailure(Throwable throwable, HttpResponse response) {
                dispatcher.report(
                        ChannelType.HTTP,
                        ResultState.FAILED,
                        callbackId,
                        url,
                        throwable
                );
            }
        });

        return BridgeResult.create(callbackId);
    }

    /**
     * 发送HTTP HEAD请求.
     *
     * 请求异步执行，成功或失败时通过EventDispatcher上报结果。
     *
     * @param callbackId 回调ID。
     * @param url 请求链接。
     * @param headers 请求的自定义头部，格式为二元JSON数组，例如: [["k1","v1"], ["k2","v2"]]。
     * @param ct 连接超时时间限制（未使用）。
     * @param rt 读写超时时间限制（未使用）。
     * @return bridge的返回结果。
     */
    @BridgeMethod
    public static BridgeResult headRequest(final String callbackId,
                                           final String url,
                                           JSONArray headers,
                                           Integer ct,
                                           Integer rt) {

        //get headers
        Map<String, String> cusHeaders;
        try{
            cusHeaders = parseHeaders(headers);

        }catch (Exception e){
            Logger.logError("handling request headers In Http Error", e);
            // Unlike POST and GET, the error result here does not carry the exception message.
            return BridgeResult.error(ErrorCode.MAPPING_HEADERS_FAILED, callbackId);
        }

        // HEAD skips the interceptor check, so it always goes through HttpRequest.
        HttpRequest request = new HttpRequest(url)
                .setMethod(HttpRequest.METHOD_HEAD)
                .addHeaders(cusHeaders);

        request.executeAsync(new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                JSONArray respHeaders = null;

                try {
                    respHeaders = toJsonHeaders(response.getHeaders());

                } catch (Exception e) {
                    Logger.logError("handling response headers In Http Error", e);
                    EventDispatcher.getInstance().report(
                            ChannelType.HTTP,
                            ResultState.FAILED,
                            callbackId,
                            url,
                            "Error parsing response headers"
                    );
                    return;
                }

                EventDispatcher.getInstance().report(
                        ChannelType.HTTP,
                        ResultState.COMPLETE,
                        callbackId,
                        url,
                        response.getText(),
                        response.getStatusCode(), // Http status code
                        respHeaders // Http headers
                );
            }

            @Override
            public void onFailure(Throwable throwable, HttpResponse response) {
                EventDispatcher.getInstance().report(
                        ChannelType.HTTP,
                        ResultState.FAILED,
                        callbackId,
                        url,
                        throwable
                );
            }
        });

        return BridgeResult.create(callbackId);
    }
}
