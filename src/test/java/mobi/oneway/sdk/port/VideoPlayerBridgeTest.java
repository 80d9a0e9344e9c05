/*
 * Binds a VideoPlayerView to VideoPlayerBridge through a static setter, drives it with bridge
 * calls, and checks the ShadowVideoView state and the PLAYER events the page receives. The
 * prepared and info callbacks do not fire on their own under Robolectric, so the test invokes them
 * by hand. The view is set back to null in finally, after which every player call tried must fail
 * with VIDEOVIEW_NULL.
 */
package mobi.oneway.sdk.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import mobi.oneway.sdk.OnewayPage;
import mobi.oneway.sdk.views.VideoPlayerView;

/** The page drives the ad's video player and hears its PLAYER events. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerBridgeTest {
    @Test
    public void playerCallsAndEvents() throws Exception {
        OnewayPage page = OnewayPage.bridges();
        String url = "http://127.0.0.1/oneway/ad.mp4";
        VideoPlayerView view = new VideoPlayerView(page.activity);
        // The view is set through a static method, so the finally block resets it to null; the
        // null-view checks after that block rely on the reset.
        VideoPlayerBridge.setVideoPlayerView(view);
        ShadowVideoView video = shadowOf(view);
        try {
            assertEquals(url, page.ok("VideoPlayerBridge", "prepareVideo", url, 0.5).get(0));
            assertEquals(url, video.getVideoURIString());
            // The shadow never prepares by itself. The test gives it a 30000 ms duration and calls
            // the prepared listener, then expects a PREPARED event with the URL whose element 1 is
            // that duration.
            video.setDuration(30000);
            video.getOnPreparedListener().onPrepared(new MediaPlayer());
            assertEquals(30000, page.event("PLAYER", "PREPARED", url).get(1));

            // Both the setter and the getter must return the volume exactly (delta 0).
            assertEquals(0.25, page.ok("VideoPlayerBridge", "setVolume", 0.25).getDouble(0), 0);
            assertEquals(0.25, page.ok("VideoPlayerBridge", "getVolume").getDouble(0), 0);
            page.ok("VideoPlayerBridge", "setProgressInterval", 250);
            assertEquals(250, page.ok("VideoPlayerBridge", "getProgressInterval").get(0));

            // play must put the shadow in START and send a PROGRESS event at position 0.
            page.ok("VideoPlayerBridge", "play");
            assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
            page.event("PLAYER", "PROGRESS", 0);
            page.ok("VideoPlayerBridge", "seekTo", 1500);
            assertEquals(1500, page.ok("VideoPlayerBridge", "getCurrentPosition").get(0));
            // Robolectric's clock moves by exactly the 250 ms interval set above before the next
            // PROGRESS event is expected, now at the 1500 ms that seekTo gave.
            ShadowSystemClock.advanceBy(Duration.ofMillis(250));
            page.event("PLAYER", "PROGRESS", 1500);
            page.ok("VideoPlayerBridge", "pause");
            assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
            page.ok("VideoPlayerBridge", "stop");
            assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());

            // Enabling the listener is answered as [PLAYER, INFO, true]. The listener is then read
            // from VideoView's private mOnInfoListener field by reflection.
            assertEquals("[\"PLAYER\",\"INFO\",true]", page.ok("VideoPlayerBridge", "setInfoListenerEnabled", true).toString());
            MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(view, "mOnInfoListener");
            // MEDIA_INFO_BUFFERING_START is 701 in Android, so with extra 0 the INFO event must
            // carry [701,0].
            info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
            assertEquals("[701,0]", page.event("PLAYER", "INFO", null).toString());
            // Disabling must clear the VideoView's listener field back to null.
            page.ok("VideoPlayerBridge", "setInfoListenerEnabled", false);
            assertNull(ReflectionHelpers.getField(view, "mOnInfoListener"));
        } finally {
            VideoPlayerBridge.setVideoPlayerView(null);
        }
        // The method name serves as the assertion message, so a failure names the call that did
        // not report VIDEOVIEW_NULL.
        for (String method : new String[] {"play", "pause", "stop", "getCurrentPosition", "getVolume", "getProgressInterval"}) {
            assertEquals(method, "VIDEOVIEW_NULL", page.error("VideoPlayerBridge", method));
        }
        assertEquals("VIDEOVIEW_NULL", page.error("VideoPlayerBridge", "seekTo", 10));
        assertEquals("VIDEOVIEW_NULL", page.error("VideoPlayerBridge", "setVolume", 0.5));
        assertEquals("VIDEOVIEW_NULL", page.error("VideoPlayerBridge", "prepareVideo", url, 0.5));
        assertEquals("VIDEOVIEW_NULL", page.error("VideoPlayerBridge", "setInfoListenerEnabled", true));
    }
}
