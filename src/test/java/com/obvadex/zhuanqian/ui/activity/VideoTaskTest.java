package com.obvadex.zhuanqian.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obvadex.zhuanqian.net.RetrofitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import mobi.oneway.sdk.OnewayPage;
import mobi.oneway.sdk.core.SdkProperties;
import stubserver.StubServer;

/**
 * The page's video task: a OneWay rewarded ad, and video_watched reported when it was watched to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTaskTest {
    @Test
    public void rewardedVideoWatchedIsReported() throws Exception {
        SdkProperties.setInitialized(false);
        OnewayPage page = new OnewayPage();
        System.setProperty(RetrofitManager.BASE_URL_PROPERTY, page.server.baseUrl());
        try {
            MainWebActivity activity = Robolectric.buildActivity(MainWebActivity.class).setup().get();
            MainWebActivity.PageInterface js = (MainWebActivity.PageInterface) shadowOf((android.webkit.WebView)
                    ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getJavascriptInterface("zhuanqian");
            js.playVideo("zhuanqian", "t7", "u9", "v3");
            page.pump(100, () -> false);
            page.load();
            page.call("KitBridge", "loadComplete");
            page.call("KitBridge", "initComplete");
            page.answer(page.await("[1,[\"zq-rewarded\"]]", 1), "OK");
            page.call("AdListenerBridge", "notifyReady", "zq-rewarded");
            String show = page.await("\"webview\",\"show\"", 1);
            assertTrue(show, show.contains("[\"zq-rewarded\",true,"));
            page.answer(show, "OK");
            page.call("AdListenerBridge", "notifyStart", "zq-rewarded", "ad1");
            page.call("AdListenerBridge", "notifyFinish", "zq-rewarded", "COMPLETED", "ad1");
            Map<String, String> report = null;
            for (int i = 0; i < 100 && report == null; i++) {
                page.pump(50, () -> false);
                for (Map<String, String> r : StubServer.received()) {
                    if ("video_watched".equals(r.get("source")) && "t7".equals(r.get("task_id"))) report = r;
                }
            }
            assertEquals("v3", report.get("video_id"));
            assertEquals("u9", report.get("uid"));
        } finally {
            System.clearProperty(RetrofitManager.BASE_URL_PROPERTY);
            page.close();
        }
    }
}
