/*
 * Tests the video task from start to end: playVideo starts a OneWay rewarded ad, and OnewayPage
 * plays the ad SDK's side by making bridge calls and by waiting for and answering the messages the
 * SDK sends. After the ad finishes with COMPLETED, the app reports video_watched with the page's
 * task, user and video ids.
 */
package com.obvadex.zhuanqian.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import mobi.oneway.sdk.OnewayPage;
import mobi.oneway.sdk.core.SdkProperties;

/**
 * The page's video task: a OneWay rewarded ad, and video_watched reported when it was watched to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTaskTest extends PageTestBase {
    @Test
    public void rewardedVideoWatchedIsReported() throws Exception {
        // Marks the SDK as not initialized, so it initializes again in this test.
        SdkProperties.setInitialized(false);
        OnewayPage ads = new OnewayPage();
        try {
            startActivity();
            page.playVideo("zhuanqian", "t7", "u9", "v3");
            ads.load();
            ads.call("KitBridge", "loadComplete");
            ads.call("KitBridge", "initComplete");
            // The SDK's request naming the zq-rewarded placement has to be answered before the ad
            // can be reported ready.
            ads.answer(ads.await("[1,[\"zq-rewarded\"]]", 1), "OK");
            ads.call("AdListenerBridge", "notifyReady", "zq-rewarded");
            String show = ads.await("\"webview\",\"show\"", 1);
            // The show message must carry the placement followed by true.
            assertTrue(show, show.contains("[\"zq-rewarded\",true,"));
            ads.answer(show, "OK");
            ads.call("AdListenerBridge", "notifyStart", "zq-rewarded", "ad1");
            ads.call("AdListenerBridge", "notifyFinish", "zq-rewarded", "COMPLETED", "ad1");
            waitUntil("video_watched", () -> !received("video_watched").isEmpty());
            Map<String, String> report = received("video_watched").get(0);
            assertEquals("t7 u9 v3", report.get("task_id") + " " + report.get("uid") + " " + report.get("video_id"));
        } finally {
            // Closed in finally so that a failed assertion does not leave it open.
            ads.close();
        }
    }
}
