package mobi.oneway.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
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
import mobi.oneway.sdk.core.AppContext;
import stubserver.StubServer;

/**
 * Plays the ad page's part for tests: calls the SDK's JavaScript interface as the page would, and records
 * the scripts the SDK evaluates in the page (with JSON's "\\/" read as "/").
 */
public class OnewayPage {
    public StubServer server;
    public Activity activity;
    public WebView web;
    /** What each ad type's listener hears, registered before the SDK's init. */
    final Recorder rewarded = new Recorder();
    final Recorder interstitial = new Recorder();
    final Recorder image = new Recorder();
    /**
     * The SDK's JavaScript interface object, taken from the page WebView and called directly.
     */
    private EventDispatcher js;
    private final List<String> sent = new ArrayList<>();
    /**
     * The dispatcher in place before this page's init. load() waits until a different one appears.
     */
    private EventDispatcher before;
    /**
     * The last recorded script, compared by identity, so one evaluated script is recorded only
     * once.
     */
    private String last;
    /**
     * Counter behind the page-side invocation ids page1, page2, and so on.
     */
    private int calls;

    /** The stand-in server, for an app that inits the SDK itself. */
    public OnewayPage() throws Exception {
        // Port 0 takes a free port. The SDK finds this server through the system property.
        server = StubServer.start(0, Files.createTempDirectory("stub").toFile());
        System.setProperty(SdkController.SERVER_PROPERTY, server.baseUrl() + "oneway/");
        before = EventDispatcher.getInstance();
    }

    /** Inits the SDK for productId against the stand-in server, with the recorders as listeners. */
    OnewayPage(String productId) throws Exception {
        this();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listeners go in before init, so init failures reach them too.
        RewardedAds.setListener(rewarded);
        InterstitialAds.setListener(interstitial);
        InterstitialImageAds.setListener(image);
        OnewaySdk.init(activity, productId);
    }

    private OnewayPage(Activity activity) {
        this.activity = activity;
        // Makes the context and the page directly with a fixed product and URL. No config is
        // fetched.
        AppContext.init(activity, "zhuanqian");
        EventDispatcher.create(activity, "http://127.0.0.1/oneway/page");
        take();
    }

    /** The SDK's page made at once on a new activity, with no server or config: the bridges alone. */
    public static OnewayPage bridges() {
        return new OnewayPage(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Waits for the SDK's page WebView and takes its JavaScript interface. */
    public OnewayPage load() throws InterruptedException {
        // A new dispatcher instance means init has made its page. The wait is up to 5 s.
        pump(5000, () -> EventDispatcher.getInstance() != before);
        take();
        return this;
    }

    private void take() {
        web = EventDispatcher.getInstance().getWebView();
        js = (EventDispatcher) shadowOf(web).getJavascriptInterface(EventDispatcher.JS_INTERFACE);
    }

    public void close() {
        // Clearing the property keeps later tests from using this server's URL.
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
                // When idle, background threads get time to post work, and the fake clock gains 10
                // ms for every 5 ms slept. An 8000 ms pump can therefore let timeouts of about
                // twice that length expire.
                Thread.sleep(5);
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                continue;
            }
            looper.runOneTask();
            // Only the latest evaluated script is visible, so it is read after every task. Of two
            // scripts sent in one task, only the second is recorded.
            String script = web == null ? null : shadowOf(web).getLastEvaluatedJavascript();
            // JSON escapes '/' as "\\/". Undoing that lets tests match plain URLs.
            if (script != null && script != last) sent.add((last = script).replace("\\/", "/"));
        }
    }

    /** The page calls port class module's method; returns the SDK's answer script. */
    public String call(String module, String method, Object... args) throws InterruptedException {
        String id = "page" + ++calls;
        // The args become the JSON array text the page would pass. The module is looked up under
        // the port package.
        js.handleInvocation(id, "mobi.oneway.sdk.port." + module, method, new JSONArray(Arrays.asList(args)).toString());
        // The SDK answers with handleCallback("<id>", ...). The result is null if no answer
        // arrives within 3 s.
        return await("handleCallback(\"" + id + "\"", 1);
    }

    /** The data of a call the SDK answers OK. */
    public JSONArray ok(String module, String method, Object... args) throws Exception {
        JSONArray answer = answerOf(module, method, args);
        // Answer layout is [id, status, error, data]. On failure, the message shows the whole
        // answer.
        assertEquals(answer.toString(), "OK", answer.get(1));
        return answer.getJSONArray(3);
    }

    /** The error of a call the SDK answers ERROR. */
    public Object error(String module, String method, Object... args) throws Exception {
        JSONArray answer = answerOf(module, method, args);
        assertEquals(answer.toString(), "ERROR", answer.get(1));
        return answer.get(2);
    }

    private JSONArray answerOf(String module, String method, Object... args) throws Exception {
        String script = call(module, method, args);
        assertNotNull("no answer to " + module + "." + method + "; sent: " + sent, script);
        return arguments(script);
    }

    /** The data of the SDK's next event on channel whose first datum is first (any when null); each is taken once. */
    public JSONArray event(String channel, String event, Object first) throws Exception {
        // Filled from inside the pump's condition. One match ends the pump.
        List<JSONArray> found = new ArrayList<>();
        pump(10000, () -> {
            for (int i = 0; i < sent.size(); i++) {
                // Only handleEvent scripts count. Their arguments are [channel, event, data].
                JSONArray a = sent.get(i).startsWith(EventDispatcher.JS_PAGE + ".handleEvent(") ? arguments(sent.get(i)) : null;
                if (a != null && channel.equals(a.opt(0)) && event.equals(a.opt(1))
                        && (first == null || first.equals(a.optJSONArray(2).opt(0)))) {
                    // The match is removed, so a later event() with the same filter finds the next
                    // one.
                    sent.remove(i);
                    // add returns true, which ends the pump.
                    return found.add(a.optJSONArray(2));
                }
            }
            return false;
        });
        // After 10 s with no match, the test fails and lists what was sent.
        assertEquals("no " + channel + " " + event + "; sent: " + sent, 1, found.size());
        return found.get(0);
    }

    /** The arguments of the page function a script calls. */
    private static JSONArray arguments(String script) {
        try {
            // The argument list runs from the first '(' to the next-to-last character. For
            // example, f("a",[1]) gives ["a",[1]].
            return new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.length() - 1) + "]");
        } catch (JSONException e) {
            throw new AssertionError(script, e);
        }
    }

    /** Waits until n scripts containing text were sent; returns the last one. */
    public String await(String text, int n) throws InterruptedException {
        pump(3000, () -> count(text) >= n);
        String found = null;
        // The last matching script wins.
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
        // The SDK's own invocation ids are "native" followed by digits. The first one found is
        // answered. With none, group throws IllegalStateException.
        Matcher m = Pattern.compile("\"(native\\d+)\"").matcher(script);
        m.find();
        js.handleCallback(m.group(1), status, "[]");
    }

    /** Records what an ad listener hears. */
    static class Recorder implements RewardedListener, InterstitialListener, InterstitialImageListener {
        /**
         * A synchronized list, so adds from any thread are visible to the test's reads.
         */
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
            // Recorded as "<error> <message>", for example "SHOW_ERROR no fill".
            events.add(error + " " + message);
        }
    }
}
