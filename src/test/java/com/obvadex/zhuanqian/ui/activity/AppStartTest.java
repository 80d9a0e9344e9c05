/*
 * Starts the app as a real launch would and prints what it shows: the foreground service's
 * notification, the home page served through the WebView client, and the update dialog.
 * update.properties names a newer version, so the update dialog appears. The WebView request is a
 * dynamic Proxy that answers every call with the page's URI.
 */
package com.obvadex.zhuanqian.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.obvadex.zhuanqian.services.CheckAppRunTimeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

/**
 * The app's start under Robolectric, with the stand-in server; prints what the app shows
 * (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends PageTestBase {
    @Test
    public void startsMainPageServiceAndUpdateCheck() throws Exception {
        // Written before startActivity because the update check runs during the start.
        Files.write(new File(data, "update.properties").toPath(), "version=1.5.0\napk=new.apk\nupdate_content=new tasks\n".getBytes());
        Files.write(new File(data, "new.apk").toPath(), new byte[]{1, 2, 3});
        startActivity();
        System.out.println("MainWebActivity created, started, resumed: " + !activity.isFinishing() + ", title " + activity.getTitle());

        // The first service the activity starts is CheckAppRunTimeService.
        assertEquals(CheckAppRunTimeService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        System.out.println("CheckAppRunTimeService in the foreground: " + notification.extras.getString(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("赚钱运行中", notification.extras.getString(Notification.EXTRA_TITLE));

        String url = shadowOf(webView()).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "files/home.html", url);
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        // The WebViewClient serves the request itself, and the body must equal the home.html that
        // startServer wrote.
        WebResourceResponse page = shadowOf(webView()).getWebViewClient().shouldInterceptRequest(webView(), request);
        String html = new String(page.getData().readAllBytes(), "UTF-8");
        System.out.println("WebView loads " + url + " through Sonic (user agent "
                + webView().getSettings().getUserAgentString() + "): " + html);
        assertEquals("<html><body>tasks</body></html>", html);

        // The update check finishes asynchronously, so the dialog is waited for.
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("update dialog: " + shadowOf(update).getTitle() + " - " + shadowOf(update).getMessage());
    }
}
