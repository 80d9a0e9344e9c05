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
            OnewayPage.Recorder rewarded = new OnewayPage.Recorder(), interstitial = new OnewayPage.Recorder(),
                    image = new OnewayPage.Recorder();
            RewardedAds.setListener(rewarded);
            InterstitialAds.setListener(interstitial);
            InterstitialImageAds.setListener(image);
            assertSame(rewarded, RewardedAds.getListener());
            assertSame(interstitial, InterstitialAds.getListener());
            assertSame(image, InterstitialImageAds.getListener());
            assertFalse(RewardedAds.isReady());

            assertTrue(page.call("AdListenerBridge", "notifyReady", "zq-rewarded").endsWith("[true])"));
            page.pump(100, () -> false);
            assertTrue(RewardedAds.isReady());
            assertEquals(OnewayPlacementState.READY, RewardedAds.getPlacementState());
            page.call("AdListenerBridge", "notifyStart", "zq-rewarded", "ad1");
            page.pump(100, () -> false);
            assertEquals(OnewayPlacementState.SHOWING, RewardedAds.getPlacementState());
            page.call("AdListenerBridge", "notifyClick", "zq-rewarded", "ad1");
            page.call("AdListenerBridge", "notifyFinish", "zq-rewarded", "COMPLETED", "ad1");
            page.call("AdListenerBridge", "notifyClose", "zq-rewarded", "COMPLETED", "ad1");
            page.call("AdListenerBridge", "notifyReady", "zq-interstitial");
            page.call("AdListenerBridge", "notifyError", "zq-image", "SHOW_ERROR", "no fill");
            page.pump(100, () -> false);
            assertEquals(Arrays.asList("ready", "show ad1", "click ad1", "finish ad1 COMPLETED", "close ad1 COMPLETED"), rewarded.events);
            assertEquals(OnewayPlacementState.WAITING, RewardedAds.getPlacementState());
            assertTrue(InterstitialAds.isReady());
            assertEquals(Collections.singletonList("ready"), interstitial.events);
            assertEquals(Collections.singletonList("SHOW_ERROR no fill"), image.events);
            assertFalse(InterstitialImageAds.isReady());
        } finally {
            page.close();
        }
    }

    @Test
    public void placementRulesAndErrorsWithoutPlacement() throws Exception {
        OnewayPage page = new OnewayPage("zhuanqian").load();
        try {
            OnewayPage.Recorder rewarded = new OnewayPage.Recorder(), interstitial = new OnewayPage.Recorder(),
                    other = new OnewayPage.Recorder();
            RewardedAds.setListener(rewarded);
            InterstitialAds.setListener(interstitial);
            InterstitialImageAds.setListener(null);

            // an error with no placement goes to every listener
            page.call("AdListenerBridge", "notifyError", "", "INTERNAL_ERROR", "page crashed");
            page.pump(100, () -> false);
            assertEquals(Collections.singletonList("INTERNAL_ERROR page crashed"), rewarded.events);
            assertEquals(rewarded.events, interstitial.events);

            // a non-default placement is heard but readiness is the default placement's
            page.call("AdListenerBridge", "notifyReady", "zq-rewarded-bonus");
            page.pump(100, () -> false);
            assertEquals("ready", rewarded.events.get(1));
            assertFalse(RewardedAds.isReady());

            // no listener, or an unknown placement: the page hears false
            assertTrue(page.call("AdListenerBridge", "notifyReady", "zq-image").endsWith("[false])"));
            assertTrue(page.call("AdListenerBridge", "notifyReady", "nope").endsWith("[false])"));

            // removing someone else's listener keeps the registered one
            RewardedAds.removeListener(other);
            assertSame(rewarded, RewardedAds.getListener());
            RewardedAds.removeListener(rewarded);
            assertNull(RewardedAds.getListener());
            assertTrue(page.call("AdListenerBridge", "notifyReady", "zq-rewarded").endsWith("[false])"));
        } finally {
            page.close();
        }
    }
}
