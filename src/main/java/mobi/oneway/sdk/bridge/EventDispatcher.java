/*
 * Owns the single ad page WebView and both directions of traffic with it. create registers the
 * bridge classes, destroys any earlier WebView and loads the page URL. The page's calls arrive on
 * the two JavaScript interface methods; their JSON argument text is parsed and handed to
 * NativeBridge. SDK messages are turned into one JSON argument list and evaluated as a script on
 * the main thread. Calls into the page get a fresh "native" id, and that id's callback waits in a
 * map until getCallback hands it out once.
 */
package mobi.oneway.sdk.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.oneway.sdk.core.DeviceInfo;
import mobi.oneway.sdk.port.AdListenerBridge;
import mobi.oneway.sdk.port.AppLauncher;
import mobi.oneway.sdk.port.DeviceBridge;
import mobi.oneway.sdk.port.HostResolver;
import mobi.oneway.sdk.port.HttpBridge;
import mobi.oneway.sdk.port.KitBridge;
import mobi.oneway.sdk.port.StorageBridge;
import mobi.oneway.sdk.port.VideoPlayerBridge;
import mobi.oneway.sdk.util.Logger;
import mobi.oneway.sdk.util.ThreadHelper;

/**
 * The ad page's WebView and both ways between it and the SDK.
 * <p>Page to SDK, through this object, added to the page as {@value #JS_INTERFACE}:
 * handleInvocation(callbackId, "mobi.oneway.sdk.port.KitBridge", "loadComplete", "[args as JSON]") calls a
 * {@link BridgeMethod}; handleCallback(nativeCallbackId, "OK"|"ERROR", "[]") answers an invocation of the SDK.
 * <p>SDK to page, by evaluating JavaScript on the main thread, each argument as JSON:
 * {@value #JS_PAGE}.handleCallback(callbackId, status, error, [data]),
 * {@value #JS_PAGE}.handleEvent(channel, event, [data]) and
 * {@value #JS_PAGE}.handleInvocation(module, method, nativeCallbackId, [args]).
 */
public class EventDispatcher {
    public static final String JS_INTERFACE = "onewayNative";
    public static final String JS_PAGE = "window.onewayWebview";
    /**
     * These classes are passed to NativeBridge.registerMethods on each create.
     */
    private static final Class[] APIS = {AdListenerBridge.class, AppLauncher.class, DeviceBridge.class,
            HostResolver.class, HttpBridge.class, KitBridge.class, StorageBridge.class, VideoPlayerBridge.class};

    public static volatile String userAgent;
    /**
     * Volatile so any thread calling getInstance sees the latest create.
     */
    private static volatile EventDispatcher instance;

    private final WebView webView;
    private final DeviceInfo deviceInfo = new DeviceInfo();
    /**
     * Keyed by the ids from invokeWithReceiver. Entries are added on SDK threads and removed when
     * the page answers, so a concurrent map is used.
     */
    private final Map<String, NativeCallback> callbacks = new ConcurrentHashMap<>();
    /**
     * Starts at 0, so the first id handed out is "native1".
     */
    private final AtomicInteger nextId = new AtomicInteger();
    /**
     * Only gates a warning in send; messages go out whether or not the page has loaded.
     */
    private volatile boolean pageLoaded;
    private volatile boolean initialized;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private EventDispatcher(Context context) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the page's navigation inside this WebView instead of handing
        // URLs to another app.
        webView.setWebViewClient(new WebViewClient());
        // The page reaches this object as window.onewayNative; only its @JavascriptInterface
        // methods are callable from script.
        webView.addJavascriptInterface(this, JS_INTERFACE);
    }

    /**
     * Makes the page's WebView (on the main thread) and loads the page.
     */
    public static void create(Context context, String url) {
        NativeBridge.registerMethods(APIS);
        // The old WebView is destroyed, and native callbacks still waiting on the old instance are
        // dropped with it.
        if (instance != null) instance.webView.destroy();
        instance = new EventDispatcher(context);
        // instance is assigned before loading, so getInstance is non-null while the page loads.
        instance.webView.loadUrl(url);
    }

    public static EventDispatcher getInstance() {
        return instance;
    }

    public WebView getWebView() {
        return webView;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @JavascriptInterface
    public void handleInvocation(String callbackId, String module, String method, String params) {
        try {
            // Bad JSON or a dispatch failure is only logged here; nothing is sent back to the page
            // from this catch.
            NativeBridge.handleInvocation(module, method, toArray(params), new InvocationCallback(callbackId));
        } catch (Exception e) {
            Logger.exception("bad invocation from page: " + module + "." + method + " " + params, e);
        }
    }

    @JavascriptInterface
    public void handleCallback(String callbackId, String status, String params) {
        try {
            // The page's answer to an SDK invocation, matched by the nativeCallbackId it carries.
            NativeBridge.invokeNative(callbackId, status, toArray(params));
        } catch (Exception e) {
            Logger.exception("bad callback from page: " + callbackId + " " + status, e);
        }
    }

    /**
     * One-shot: the callback is handed out once.
     */
    public NativeCallback getCallback(String id) {
        // remove rather than get: a second answer with the same id finds nothing. The null check
        // matters because ConcurrentHashMap rejects null keys.
        return id == null ? null : callbacks.remove(id);
    }

    public void report(Enum<?> channel, Enum<?> event, Object... params) {
        // Example: report(PLAYER, PROGRESS, 1200) evaluates
        // window.onewayWebview.handleEvent("PLAYER","PROGRESS",[1200]), with the varargs as one
        // nested array.
        send("handleEvent", channel, event, params);
    }

    public void invoke(String module, String method, Method callback, Object... params) {
        invokeWithReceiver(module, method, null, callback, params);
    }

    /**
     * Calls the page's module.method; its answer calls callback on receiver (null for a static method).
     */
    public void invokeWithReceiver(String module, String method, Object receiver, Method callback, Object... params) {
        // The callback is stored before the script is posted, so an answer can never arrive before
        // its entry exists.
        String id = "native" + nextId.incrementAndGet();
        callbacks.put(id, new NativeCallback(receiver, callback));
        send("handleInvocation", module, method, id, params);
    }

    void send(String function, Object... args) {
        if (!pageLoaded) Logger.warn("page not loaded yet, sending ", function);
        String json = wrap(args).toString();
        // The whole argument list is wrapped as one JSON array and its outer brackets are dropped.
        // Example: send("handleCallback", "c1", OK, null, [true]) gives ["c1","OK",null,[true]],
        // which becomes window.onewayWebview.handleCallback("c1","OK",null,[true]).
        final String script = JS_PAGE + "." + function + "(" + json.substring(1, json.length() - 1) + ")";
        Logger.debug("to page: ", script);
        // evaluateJavascript must run on the WebView's thread, hence the post; the null result
        // callback ignores what the script returns.
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    private static Object wrap(Object value) {
        // Java null becomes JSONObject.NULL, so it prints as JSON null.
        if (value == null) return JSONObject.NULL;
        if (value instanceof Enum) return ((Enum<?>) value).name();
        // Arrays are wrapped recursively, so nested varargs become nested JSON arrays.
        if (value instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object item : (Object[]) value) array.put(wrap(item));
            return array;
        }
        // JSONObject.wrap converts strings, numbers, booleans, collections and maps, and returns
        // null for other types, which are then sent as their toString text.
        Object json = JSONObject.wrap(value);
        return json != null ? json : value.toString();
    }

    private static Object[] toArray(String json) throws Exception {
        // A null argument text counts as no arguments.
        JSONArray array = new JSONArray(json == null ? "[]" : json);
        Object[] values = new Object[array.length()];
        // Elements stay as org.json values, for example String, Integer, JSONObject or
        // JSONObject.NULL.
        for (int i = 0; i < values.length; i++) values[i] = array.get(i);
        return values;
    }
}
