/*
 * Checks showing an ad. show() puts the shared VideoPlayerView into the activity's content view
 * straight away and sends the page a "webview","show" invocation for the chosen placement. The
 * page's OK answer activates the player, and a close notification or an unanswered show takes the
 * player off screen again. An unknown placement goes straight to the listener as SHOW_ERROR.
 */
package mobi.oneway.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import mobi.oneway.sdk.port.VideoPlayerBridge;
import mobi.oneway.sdk.views.VideoPlayerView;

@RunWith(RobolectricTestRunner.class)
public class ShowAdTest {

    /**
     * Only the direct children of android.R.id.content are searched.
     */
    private static VideoPlayerView videoOnScreen(OnewayPage page) {
        ViewGroup content = page.activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof VideoPlayerView) return (VideoPlayerView) content.getChildAt(i);
        }
        return null;
    }

    @Test
    public void showSendsDefaultPlacementWithVideoViewAndOkShows() throws Exception {
        OnewayPage page = new OnewayPage("zhuanqian").load();
        try {
            page.call("KitBridge", "loadComplete");

            // With no placement given, show uses the rewarded default, zq-rewarded.
            RewardedAds.show(page.activity);
            assertSame(VideoPlayerBridge.getVideoPlayerView(), videoOnScreen(page));
            String show = page.await("\"webview\",\"show\"", 1);
            // The invocation data holds the placement, true, a report URL built from the server
            // base with the placement as query, and the show options.
            assertTrue(show, show.contains(",[\"zq-rewarded\",true,\"" + page.server.baseUrl()
                    + "oneway/report?placement=zq-rewarded\",{\"orientation\":\"portrait\",\"skipAfterSeconds\":15}])"));
            page.answer(show, "OK");
            // Waits until the state changes from plain STATE_READY, then expects both the READY
            // and ACTIVE flags to be set.
            page.pump(3000, () -> VideoPlayerBridge.getState() != VideoPlayerBridge.STATE_READY);
            assertEquals(VideoPlayerBridge.STATE_READY | VideoPlayerBridge.STATE_ACTIVE, VideoPlayerBridge.getState());

            // the ad's close takes the player off screen
            page.call("AdListenerBridge", "notifyClose", "zq-rewarded", "COMPLETED", "ad1");
            page.pump(100, () -> false);
            assertNull(videoOnScreen(page));
            assertEquals(Collections.singletonList("close ad1 COMPLETED"), page.rewarded.events);
        } finally {
            page.close();
        }
    }

    @Test
    public void showWithoutAnswerOrPlacementTellsListener() throws Exception {
        OnewayPage page = new OnewayPage("zhuanqian").load();
        try {
            page.call("KitBridge", "loadComplete");

            // An unknown placement fails at once, for the interstitial listener only.
            InterstitialAds.show(page.activity, "nope");
            page.pump(100, () -> false);
            assertEquals(Collections.singletonList("SHOW_ERROR no placement nope for interstitial"), page.interstitial.events);

            RewardedAds.show(page.activity, "zq-rewarded-bonus");
            assertTrue(videoOnScreen(page) != null);
            // The show invocation's id starts with "native", and it carries the non-default
            // placement.
            assertTrue(page.await("\"show\",\"native", 1).contains("[\"zq-rewarded-bonus\",true,"));
            // The page never answers, so the show times out as SHOW_ERROR naming the placement.
            page.pump(8000, () -> !page.rewarded.events.isEmpty());
            assertEquals(Collections.singletonList("SHOW_ERROR the ad page did not show placement zq-rewarded-bonus"), page.rewarded.events);
            page.pump(100, () -> false);
            // After that error the player is removed from the content view.
            assertNull(videoOnScreen(page));
        } finally {
            page.close();
        }
    }
}
