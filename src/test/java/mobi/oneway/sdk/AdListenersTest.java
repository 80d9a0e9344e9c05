/*
 * Checks that listener notifications the ad page sends through AdListenerBridge reach each ad
 * type's Java listener, and that readiness and placement state follow them. Each test builds an
 * OnewayPage, which registers three Recorder listeners and inits the SDK for product "zhuanqian",
 * then waits for the SDK's WebView with load(). A bridge call returns the SDK's answer script,
 * whose trailing "[true])" or "[false])" says whether a listener took the event. Each batch of
 * calls is followed by a 100 ms pump so queued main-thread work runs before the asserts, and
 * close() in finally stops the server.
 */
package mobi.oneway.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdListenersTest {

    @Test
    public void pageEventsReachTheirListenerAndReadinessFollows() throws Exception {
        OnewayPage page = new OnewayPage("zhuanqian").load();
        try {
            // The recorders registered before init are still the current listeners after load().
            assertSame(page.rewarded, RewardedAds.getListener());
            assertSame(page.interstitial, InterstitialAds.getListener());
            assertSame(page.image, InterstitialImageAds.getListener());
            // Nothing is ready until the page reports it.
            assertFalse(RewardedAds.isReady());

            // The answer's data is [true] because a rewarded listener is registered for this
            // placement.
            assertTrue(page.call("AdListenerBridge", "notifyReady", "zq-rewarded").endsWith("[true])"));
            page.pump(100, () -> false);
            assertTrue(RewardedAds.isReady());
            assertEquals(OnewayPlacementState.READY, RewardedAds.getPlacementState());
            // The placement state moves from WAITING to READY on notifyReady, to SHOWING on
            // notifyStart, and back to WAITING once the ad closes, as checked below.
            page.call("AdListenerBridge", "notifyStart", "zq-rewarded", "ad1");
            page.pump(100, () -> false);
            assertEquals(OnewayPlacementState.SHOWING, RewardedAds.getPlacementState());
            page.call("AdListenerBridge", "notifyClick", "zq-rewarded", "ad1");
            page.call("AdListenerBridge", "notifyFinish", "zq-rewarded", "COMPLETED", "ad1");
            page.call("AdListenerBridge", "notifyClose", "zq-rewarded", "COMPLETED", "ad1");
            page.call("AdListenerBridge", "notifyReady", "zq-interstitial");
            page.call("AdListenerBridge", "notifyError", "zq-image", "SHOW_ERROR", "no fill");
            page.pump(100, () -> false);
            // Events on one placement arrive in call order, and notifyStart is heard as "show".
            assertEquals(Arrays.asList("ready", "show ad1", "click ad1", "finish ad1 COMPLETED", "close ad1 COMPLETED"), page.rewarded.events);
            assertEquals(OnewayPlacementState.WAITING, RewardedAds.getPlacementState());
            assertTrue(InterstitialAds.isReady());
            assertEquals(Collections.singletonList("ready"), page.interstitial.events);
            // An error for the image placement goes only to the image listener and leaves that
            // type not ready.
            assertEquals(Collections.singletonList("SHOW_ERROR no fill"), page.image.events);
            assertFalse(InterstitialImageAds.isReady());
        } finally {
            page.close();
        }
    }

    @Test
    public void placementRulesAndErrorsWithoutPlacement() throws Exception {
        OnewayPage page = new OnewayPage("zhuanqian").load();
        try {
            // With the image listener cleared, zq-image notifications are answered false below.
            InterstitialImageAds.setListener(null);

            // an error with no placement goes to every listener
            page.call("AdListenerBridge", "notifyError", "", "INTERNAL_ERROR", "page crashed");
            page.pump(100, () -> false);
            assertEquals(Collections.singletonList("INTERNAL_ERROR page crashed"), page.rewarded.events);
            // The interstitial recorder heard the same single error; the image listener is
            // cleared, so there is nothing to compare there.
            assertEquals(page.rewarded.events, page.interstitial.events);

            // a non-default placement is heard but readiness is the default placement's
            page.call("AdListenerBridge", "notifyReady", "zq-rewarded-bonus");
            page.pump(100, () -> false);
            // Index 1, because index 0 holds the error from the step above.
            assertEquals("ready", page.rewarded.events.get(1));
            assertFalse(RewardedAds.isReady());

            // no listener, or an unknown placement: the page hears false
            assertTrue(page.call("AdListenerBridge", "notifyReady", "zq-image").endsWith("[false])"));
            assertTrue(page.call("AdListenerBridge", "notifyReady", "nope").endsWith("[false])"));

            // removing someone else's listener keeps the registered one
            RewardedAds.removeListener(new OnewayPage.Recorder());
            assertSame(page.rewarded, RewardedAds.getListener());
            RewardedAds.removeListener(page.rewarded);
            assertNull(RewardedAds.getListener());
            // With no rewarded listener, even the default placement is answered false.
            assertTrue(page.call("AdListenerBridge", "notifyReady", "zq-rewarded").endsWith("[false])"));
        } finally {
            page.close();
        }
    }
}
