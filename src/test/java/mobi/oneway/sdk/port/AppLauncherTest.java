/*
 * Exercises AppLauncher's page-facing calls through bridges(). openPopup, openWebView and
 * openAppFromJson each show a PopupWebView dialog loading the URL, and market links followed
 * inside it become intents for the appStoreId package. launchApp starts an app's launcher activity
 * or answers false, and tryOpenUrls opens the first URL some activity can handle. Apps and
 * activities are set up through ShadowPackageManager, and started intents are read back from the
 * activity's shadow in start order.
 */
package mobi.oneway.sdk.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import mobi.oneway.sdk.OnewayPage;
import mobi.oneway.sdk.views.PopupWebView;

/** The page's popups, app launches and links. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {
    private static final String BASE = "http://127.0.0.1/oneway/";

    /** The page calls AppLauncher.method; the SDK's answer datum (none for void). */
    private static Object call(OnewayPage page, String method, Object... args) throws Exception {
        return page.ok("AppLauncher", method, args).opt(0);
    }

    /**
     * Takes the latest dialog, asserts it is a showing PopupWebView whose first content child is a
     * WebView, and checks the URL it loaded.
     */
    private static WebView popup(String url) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PopupWebView && dialog.isShowing());
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    @Test
    public void popupsAppsAndUrls() throws Exception {
        OnewayPage page = OnewayPage.bridges();
        assertEquals(true, call(page, "openPopup", BASE + "popup"));
        popup(BASE + "popup");
        assertEquals(true, call(page, "openWebView", BASE + "landing"));
        popup(BASE + "landing");
        JSONObject app = new JSONObject().put("uri", BASE + "app").put("appStoreId", "com.example.store");
        assertEquals(true, call(page, "openAppFromJson", app));
        WebView web = popup(BASE + "app");
        // The popup's client handles the market link itself and returns true, starting an intent
        // aimed at the appStoreId package.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.game"));
        Intent store = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("com.example.store market://details?id=com.example.game", store.getPackage() + " " + store.getDataString());

        ShadowPackageManager packages = shadowOf(page.activity.getPackageManager());
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        packages.addActivityIfNotPresent(game);
        packages.addIntentFilterForActivity(game, new IntentFilter(Intent.ACTION_MAIN));
        assertEquals(true, call(page, "launchApp", "com.example.game", "", Intent.CATEGORY_LAUNCHER));
        Intent launch = shadowOf(page.activity).getNextStartedActivity();
        assertTrue(game.equals(launch.getComponent()) && launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        // An app that is not installed answers false.
        assertEquals(false, call(page, "launchApp", "com.example.none", "", ""));
        PackageInfo service = new PackageInfo();
        service.packageName = "com.example.service"; // installed, with no activity to launch
        packages.installPackage(service);
        // An app installed with no launchable activity also answers false.
        assertEquals(false, call(page, "launchApp", "com.example.service", "", ""));

        // With activity checking on, starting an intent that no activity matches throws, so
        // "nothing:here" fails and the next URL is tried.
        shadowOf(page.activity.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.View");
        packages.addActivityIfNotPresent(browser);
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        // CATEGORY_DEFAULT is needed for the filter to match an implicit VIEW intent.
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, https);
        JSONArray urls = new JSONArray().put("nothing:here").put("https://ad.example/offer");
        assertEquals(true, call(page, "tryOpenUrls", urls));
        assertEquals("https://ad.example/offer", shadowOf(page.activity).getNextStartedActivity().getDataString());
        // When no URL in the list opens, the answer is false.
        assertEquals(false, call(page, "tryOpenUrls", new JSONArray().put("nothing:here")));
    }
}
