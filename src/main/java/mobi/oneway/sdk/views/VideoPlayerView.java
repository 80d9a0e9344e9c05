/*
 * Wraps VideoView: the page calls prepare, then play, pause or stop, and the MediaPlayer callbacks
 * turn into events. A main-thread Handler reposts the progress runnable while playing, and pause,
 * stop, completion and error each remove it.
 */
package mobi.oneway.sdk.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import mobi.oneway.sdk.bridge.EventDispatcher;
import mobi.oneway.sdk.constant.ChannelType;
import mobi.oneway.sdk.constants.PlayerProperty;

/**
 * The ad's video, driven by the page through VideoPlayerBridge. It reports to the page on the PLAYER
 * channel: PREPARED (url, duration), PROGRESS (position) every progress interval while playing,
 * COMPLETED (url), ERROR (url, what, extra) and, when enabled, INFO (what, extra).
 */
public class VideoPlayerView extends VideoView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until onPrepared, so a volume set before preparation is only stored and is applied
     * there.
     */
    private MediaPlayer player;
    private String url;
    private float volume = 1f;
    /**
     * Milliseconds between PROGRESS events; zero or below sends one event on play and then ends
     * the loop.
     */
    private int progressEventInterval = 500;
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            report(PlayerProperty.PROGRESS, getCurrentPosition());
            // The interval is read on each run, so a new value takes effect from the next event.
            if (progressEventInterval > 0) handler.postDelayed(this, progressEventInterval);
        }
    };

    public VideoPlayerView(Context context) {
        super(context);
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        // No info listener is set here, so INFO events stay off until
        // setInfoListenerEnabled(true).
        setOnErrorListener(this);
    }

    public void prepare(String url, Float volume) {
        this.url = url;
        this.volume = volume;
        setVideoURI(Uri.parse(url));
    }

    public void play() {
        start();
        // Removing first keeps a second play call from starting a second progress loop.
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    @Override
    public void pause() {
        super.pause();
        handler.removeCallbacks(progress);
    }

    public void stop() {
        stopPlayback();
        handler.removeCallbacks(progress);
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) player.setVolume(volume, volume);
    }

    public float getVolume() {
        return volume;
    }

    public void setProgressEventInterval(int interval) {
        this.progressEventInterval = interval;
    }

    public int getProgressEventInterval() {
        return progressEventInterval;
    }

    public void setInfoListenerEnabled(boolean enabled) {
        setOnInfoListener(enabled ? this : null);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        player = mediaPlayer;
        mediaPlayer.setVolume(volume, volume);
        // Duration and position come from VideoView in milliseconds.
        report(PlayerProperty.PREPARED, url, getDuration());
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        handler.removeCallbacks(progress);
        report(PlayerProperty.COMPLETED, url);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        handler.removeCallbacks(progress);
        report(PlayerProperty.ERROR, url, what, extra);
        // Returning true marks the error handled, so VideoView shows no error dialog of its own
        // and reports no completion after it.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        report(PlayerProperty.INFO, what, extra);
        return true;
    }

    private static void report(PlayerProperty event, Object... params) {
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        // With no dispatcher the event is dropped without error.
        if (dispatcher != null) dispatcher.report(ChannelType.PLAYER, event, params);
    }
}
