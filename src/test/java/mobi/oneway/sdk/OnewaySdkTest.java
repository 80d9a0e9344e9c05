/*
 * Covers SDK start-up end to end: init fetches the product's config from the StubServer and loads
 * the ad page. After the page reports loadComplete and initComplete, the SDK sends one initAd
 * invocation per ad type, each of which waits for the page's answer. Also checks that an unknown
 * product reports INITIALIZE_FAILED to listeners, and that debug mode switches Logger's debug
 * output.
 */
package mobi.oneway.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.oneway.sdk.util.Logger;

@RunWith(RobolectricTestRunner.class)
public class OnewaySdkTest {

    @Test
    public void initFetchesConfigLoadsPageAndInitializesEachAdType() throws Exception {
        OnewayPage page = new OnewayPage("zhuanqian").load();
        try {
            // The page URL is the server base set through SERVER_PROPERTY, plus "oneway/page" and
            // the productId query.
            assertEquals(page.server.baseUrl() + "oneway/page?productId=zhuanqian", shadowOf(page.web).getLastLoadedUrl());
            assertEquals(OnewayPlacementState.WAITING, RewardedAds.getPlacementState());

            String loaded = page.call("KitBridge", "loadComplete");
            // The OK answer's data starts with the product id and values from the product's
            // config, then the platform name; only this prefix is checked.
            assertTrue(loaded, loaded.contains("\"OK\",null,[\"zhuanqian\",\"zq-key-01\",\"zhuanqian-web\",211,\"2.1.1\",\"android\","));
            page.call("KitBridge", "initComplete");
            assertTrue(OnewaySdk.isInitialized());
            // Each initAd invocation carries a type number and its placement list: 1 with
            // zq-rewarded, 2 with zq-interstitial, 3 with zq-image.
            page.await("\"initAd\"", 3);
            String initRewarded = page.await("[1,[\"zq-rewarded\"]]", 1);
            String initImage = page.await("[3,[\"zq-image\"]]", 1);
            assertTrue(page.await("[2,[\"zq-interstitial\"]]", 1) != null);
            // answer() takes the "nativeN" id out of the invocation script and replies OK to it.
            page.answer(initRewarded, "OK");
            page.answer(initImage, "OK");

            // the interstitial's initAd is not answered: its listener alone hears INITIALIZE_FAILED
            page.pump(8000, () -> !page.interstitial.events.isEmpty());
            // The unanswered interstitial init times out within the pump, because the fake clock
            // runs ahead while the looper is idle.
            assertEquals(Arrays.asList("INITIALIZE_FAILED interstitial ad init timeout."), page.interstitial.events);
            // A sum of zero shows that neither of the answered types heard anything.
            assertEquals(0, page.rewarded.events.size() + page.image.events.size());

            // Init succeeded, but no placement has reported ready yet.
            assertFalse(OnewaySdk.isReady());
            page.call("AdListenerBridge", "notifyReady", "zq-image");
            page.pump(100, () -> false);
            // One ready image placement is enough for the SDK to report ready.
            assertTrue(OnewaySdk.isReady());
        } finally {
            page.close();
        }
    }

    @Test
    public void unknownProductTellsEveryListenerInitializeFailed() throws Exception {
        // load() is not called; the test waits on the recorders directly.
        OnewayPage page = new OnewayPage("no-such-product");
        try {
            page.pump(2000, () -> !page.rewarded.events.isEmpty() && !page.interstitial.events.isEmpty());
            assertTrue(page.rewarded.events.toString(), page.rewarded.events.get(0).startsWith("INITIALIZE_FAILED config of product no-such-product"));
            assertEquals(page.rewarded.events, page.interstitial.events);
        } finally {
            page.close();
        }
    }

    @Test
    public void debugModeGovernsLogger() {
        // Log lines are read back from ShadowLog under the tag OnewaySdk, and the regex keeps only
        // this test's messages.
        OnewaySdk.setDebugMode(true);
        assertTrue(OnewaySdk.isDebugMode() && Logger.isDebugEnabled());
        Logger.debug("shown ", 1);
        OnewaySdk.setDebugMode(false);
        assertFalse(OnewaySdk.isDebugMode() || Logger.isDebugEnabled());
        Logger.debug("hidden");
        Logger.info("hidden too");
        Logger.logError("errors always");
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OnewaySdk")) {
            if (item.msg.matches("shown 1|hidden|hidden too|errors always")) lines.add(item.type + " " + item.msg);
        }
        // Debug joins its arguments ("shown " and 1), info is hidden once debug is off, and the
        // error is logged regardless.
        assertEquals(Arrays.asList(Log.DEBUG + " shown 1", Log.ERROR + " errors always"), lines);
    }
}
