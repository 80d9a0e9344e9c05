/*
 * Base class for these Robolectric tests. Before each test it starts a StubServer on a new temp
 * directory, points the API and main-page URL properties at it, and clears the singletons and the
 * received list. After each test it destroys the activity, cancels the Rx subscriptions, clears
 * the properties and stops the server. startActivity builds and binds the service before the
 * activity, then takes the page interface from the WebView's "zhuanqian" JavaScript interface. The
 * helpers poll the main looper for async results, read StubServer's received requests and the
 * database record log, and compute MD5s.
 */
package com.obvadex.zhuanqian.ui.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvadex.zhuanqian.db.DB_Helper;
import com.obvadex.zhuanqian.db.DatabaseManager;
import com.obvadex.zhuanqian.net.RetrofitManager;
import com.obvadex.zhuanqian.rx.RxSubscriptionManager;
import com.obvadex.zhuanqian.services.CheckAppRunTimeService;
import com.obvadex.zhuanqian.utils.RxCountDownTimer;
import com.obvadex.zhuanqian.utils.SPUtils;
import com.tencent.sonic.sdk.SonicEngine;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import stubserver.StubServer;

/**
 * MainWebActivity started as the app starts it, against the stand-in server (StubServer in-process,
 * zhuanqian.api.url pointing at it); the page's part is played through its PageInterface.
 */
public abstract class PageTestBase {
    /**
     * The directory StubServer serves files from; tests write their pages, APKs and
     * update.properties here.
     */
    protected File data;
    protected StubServer server;
    protected MainWebActivity activity;
    protected CheckAppRunTimeService service;
    protected MainWebActivity.PageInterface page;
    private ActivityController<MainWebActivity> controller;

    @Before
    public void startServer() throws Exception {
        // A new directory for each test, so files written by one test are not served in another.
        data = Files.createTempDirectory("stub").toFile();
        // Port 0 picks a free port, and baseUrl reports the address chosen.
        server = StubServer.start(0, data);
        System.setProperty(RetrofitManager.BASE_URL_PROPERTY, server.baseUrl());
        System.setProperty(MainWebActivity.MAIN_URL_PROPERTY, server.baseUrl() + "files/home.html");
        Files.write(new File(data, "home.html").toPath(), "<html><body>tasks</body></html>".getBytes());
        // Runs before any activity is built, so the app creates fresh singletons bound to this
        // test's Application.
        resetSingletons();
        // The received list is static and lives across tests, so it is emptied here.
        received().clear();
    }

    /** Singletons outlive a test in the sandbox and would keep the last test's Application. */
    public static void resetSingletons() throws Exception {
        // set(null, null) clears a static field through the accessible Field from field().
        field(SPUtils.class, "instance").set(null, null);
        field(DatabaseManager.class, "instance").set(null, null);
        field(DB_Helper.class, "db_helper").set(null, null);
        field(RxCountDownTimer.class, "instance").set(null, null);
        field(RxCountDownTimer.class, "lastTask").set(null, null);
        field(SonicEngine.class, "instance").set(null, null);
    }

    protected WebView webView() {
        // The WebView is taken as the first child of the content view.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @After
    public void stopAll() {
        // The activity is torn down first, so its lifecycle ends before its subscriptions are
        // cancelled and the server stops.
        destroyActivity();
        RxSubscriptionManager.getsInstance().cancelAll();
        System.clearProperty(RetrofitManager.BASE_URL_PROPERTY);
        System.clearProperty(MainWebActivity.MAIN_URL_PROPERTY);
        server.stop();
    }

    /** Starts MainWebActivity with CheckAppRunTimeService bound, as AppStartTest does. */
    protected void startActivity() {
        // A second call replaces the running activity, so each call gives a fresh activity.
        destroyActivity();
        service = Robolectric.buildService(CheckAppRunTimeService.class).create().startCommand(0, 1).get();
        // Binding to the service yields this instance's binder, so the activity and the test share
        // one service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), CheckAppRunTimeService.class), service.onBind(null));
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainWebActivity.class).setup();
        activity = controller.get();
        page = (MainWebActivity.PageInterface) shadowOf(webView()).getJavascriptInterface("zhuanqian");
    }

    private void destroyActivity() {
        // Does nothing before the first startActivity.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Installs an app with a launcher activity pkg/.Main. */
    protected static void installTaskApp(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without the MAIN and LAUNCHER filter the package would have no launcher activity to
        // start.
        pm.addIntentFilterForActivity(main, launcher);
    }

    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // 400 rounds of 25 ms sleep is about 10 s, plus the time spent idling and checking.
        for (int i = 0; i < 400; i++) { // 10 s
            // Idling first runs main-thread work posted by background threads before the condition
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    /** The next activity the app started (install, launch, share sheet). */
    protected static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand out the intent it took;
        // getNextStartedActivity removes it from the queue, so it is read only once.
        waitUntil("an activity start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The requests of one source the stand-in accepted (sign checked). */
    protected static List<Map<String, String>> received(String source) {
        // The list is copied first because server threads may add to it while it is filtered.
        return new ArrayList<>(received()).stream().filter(r -> source.equals(r.get("source"))).collect(Collectors.toList());
    }

    /** The record log as DB_Helper.selectData dumps it. */
    public static String recordLog() throws Exception {
        BlockingQueue<String> dump = new ArrayBlockingQueue<>(1);
        // selectData hands the dump to the callback; poll waits up to 5 s for it and returns null
        // if none came.
        DB_Helper.getInstance(RuntimeEnvironment.getApplication()).selectData(dump::add);
        return dump.poll(5, TimeUnit.SECONDS);
    }

    public static int count(String text, String part) {
        // The -1 limit keeps trailing empty parts, so a match at the end is counted: "a,b," split
        // on "," gives 3 parts, so the count is 2.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @SuppressWarnings("unchecked")
    protected static List<Map<String, String>> received() {
        try {
            // ApiStub is looked up by name, and its static received field is read.
            return (List<Map<String, String>>) field(Class.forName("stubserver.ApiStub"), "received").get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The MD5 of the parts, one after another, as 32 hex digits. */
    public static String md5(byte[]... parts) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        for (byte[] part : parts) md.update(part);
        // Signum 1 keeps the number positive, and %032x pads it with leading zeros, so a digest
        // whose first byte is 0x0a still gives 32 digits.
        return String.format("%032x", new BigInteger(1, md.digest()));
    }

    protected static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared on owner itself, not inherited ones.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
