package mobi.oneway.sdk.port;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import mobi.oneway.sdk.bridge.EventDispatcher;
import mobi.oneway.sdk.core.AppContext;

/**
 * Plays the ad page: calls the SDK's JavaScript interface as the page does and reads the scripts the SDK
 * evaluates in the page's WebView, each parsed to its arguments.
 */
class Page {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final WebView web;
    private final EventDispatcher js;
    private final List<Object> sent = new ArrayList<>();
    private String last;
    private int calls;

    Page() {
        AppContext.init(activity, "zhuanqian");
        EventDispatcher.create(activity, "http://127.0.0.1/oneway/page");
        web = EventDispatcher.getInstance().getWebView();
        js = (EventDispatcher) shadowOf(web).getJavascriptInterface(EventDispatcher.JS_INTERFACE);
    }

    /** The page calls module.method(args); returns the SDK's answer: status, error, [data]. */
    JSONArray call(String module, String method, Object... args) throws Exception {
        final String id = "page" + ++calls;
        js.handleInvocation(id, "mobi.oneway.sdk.port." + module, method, new JSONArray(Arrays.asList(args)).toString());
        JSONArray answer = await("handleCallback", a -> id.equals(a.opt(0)));
        return new JSONArray().put(answer.get(1)).put(answer.get(2)).put(answer.get(3));
    }

    /** The data of a call the SDK answers OK. */
    JSONArray ok(String module, String method, Object... args) throws Exception {
        JSONArray answer = call(module, method, args);
        assertEquals(answer.toString(), "OK", answer.get(0));
        return answer.getJSONArray(2);
    }

    /** The error of a call the SDK answers ERROR. */
    Object error(String module, String method, Object... args) throws Exception {
        JSONArray answer = call(module, method, args);
        assertEquals(answer.toString(), "ERROR", answer.get(0));
        return answer.get(1);
    }

    /** The data of the SDK's event on channel whose first datum is first (any when null). */
    JSONArray event(String channel, String event, Object first) throws Exception {
        return await("handleEvent", a -> channel.equals(a.opt(0)) && event.equals(a.opt(1))
                && (first == null || first.equals(a.optJSONArray(2).opt(0)))).getJSONArray(2);
    }

    /** Runs main-thread work, recording the scripts sent, until one calls fn with matching arguments (10 s at most). */
    private JSONArray await(String fn, Predicate<JSONArray> match) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            for (int i = 0; i < sent.size(); i += 2) {
                if (sent.get(i).equals(fn) && match.test((JSONArray) sent.get(i + 1))) {
                    sent.remove(i);
                    return (JSONArray) sent.remove(i);
                }
            }
            if (looper.isIdle()) {
                Thread.sleep(5);
                continue;
            }
            looper.runOneTask();
            String script = shadowOf(web).getLastEvaluatedJavascript();
            if (script != null && script != last) {
                last = script;
                int open = script.indexOf('(');
                sent.add(script.substring(EventDispatcher.JS_PAGE.length() + 1, open));
                sent.add(new JSONArray("[" + script.substring(open + 1, script.length() - 1) + "]"));
            }
        }
        throw new AssertionError("no " + fn + " sought; sent: " + sent);
    }
}
