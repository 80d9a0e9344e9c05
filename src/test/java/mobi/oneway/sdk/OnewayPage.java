package mobi.oneway.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.oneway.sdk.ads.SdkController;
import mobi.oneway.sdk.bridge.EventDispatcher;
import stubserver.StubServer;

/**
 * Plays the ad page's part for tests: inits the SDK against the stand-in server, calls the SDK's
 * JavaScript interface as the page would, and records the scripts the SDK evaluates in the page (with JSON's "\\/" read as "/").
 */
public class OnewayPage {
    public final StubServer server;
    Activity activity;
    WebView web;
    EventDispatcher js;
    final List<String> sent = new ArrayList<>();
    private final EventDispatcher before;
    private String last;
    private int calls;

    /** The stand-in server, for an app that inits the SDK itself. */
    public OnewayPage() throws Exception {
        server = StubServer.start(0, Files.createTempDirectory("stub").toFile());
        System.setProperty(SdkController.SERVER_PROPERTY, server.baseUrl() + "oneway/");
        before = EventDispatcher.getInstance();
    }

    OnewayPage(String productId) throws Exception {
        this();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OnewaySdk.init(activity, productId);
    }

    /** Waits for the SDK's page WebView and takes its JavaScript interface. */
    public OnewayPage load() throws InterruptedException {
        pump(5000, () -> EventDispatcher.getInstance() != before);
        web = EventDispatcher.getInstance().getWebView();
        js = (EventDispatcher) shadowOf(web).getJavascriptInterface(EventDispatcher.JS_INTERFACE);
        return this;
    }

    public void close() {
        System.clearProperty(SdkController.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * Runs main-thread work (recording each script sent to the page) until done or ms have passed; the
     * fake SystemClock (ConditionVariable's timeouts) runs a little ahead of real time meanwhile.
     */
    public void pump(long ms, BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) {
                Thread.sleep(5);
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                continue;
            }
            looper.runOneTask();
            String script = web == null ? null : shadowOf(web).getLastEvaluatedJavascript();
            if (script != null && script != last) sent.add((last = script).replace("\\/", "/"));
        }
    }

    /** The page calls port class module's method; returns the SDK's answer script. */
    public String call(String module, String method, Object... args) throws InterruptedException {
        String id = "page" + ++calls;
        js.handleInvocation(id, "mobi.oneway.sdk.port." + module, method, new JSONArray(Arrays.asList(args)).toString());
        return await("handleCallback(\"" + id + "\"", 1);
    }

    /** Waits until n scripts containing text were sent; returns the last one. */
    public String await(String text, int n) throws InterruptedException {
        pump(3000, () -> count(text) >= n);
        String found = null;
        for (String script : sent) if (script.contains(text)) found = script;
        return found;
    }

    int count(String text) {
        int n = 0;
        for (String script : sent) if (script.contains(text)) n++;
        return n;
    }

    /** The page answers the SDK's invocation sent in script. */
    public void answer(String script, String status) {
        Matcher m = Pattern.compile("\"(native\\d+)\"").matcher(script);
        m.find();
        js.handleCallback(m.group(1), status, "[]");
    }

    /** Records what an ad listener hears. */
    static class Recorder implements RewardedListener, InterstitialListener, InterstitialImageListener {
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        public void onAdReady() {
            events.add("ready");
        }

        public void onAdShow(String adId) {
            events.add("show " + adId);
        }

        public void onAdClick(String adId) {
            events.add("click " + adId);
        }

        public void onAdFinish(String adId, OnewayAdCloseType type) {
            events.add("finish " + adId + " " + type);
        }

        public void onAdClose(String adId, OnewayAdCloseType type) {
            events.add("close " + adId + " " + type);
        }

        public void onSdkError(OnewaySdkError error, String message) {
            events.add(error + " " + message);
        }
    }
}
