/*
 * Forwards player commands received as bridge methods to one static VideoPlayerView, and holds a
 * small state value set by other code. Commands that change playback are posted through
 * ThreadHelper and run later. Their BridgeResult is computed at once from whether a view is set at
 * call time. The posted task checks the view again, since setVideoPlayerView may have replaced or
 * cleared it in between. Getters and setVolume act on the view directly on the calling thread.
 */
package mobi.oneway.sdk.port;

import android.os.Build;

import mobi.oneway.sdk.bridge.BridgeMethod;
import mobi.oneway.sdk.bridge.BridgeResult;
import mobi.oneway.sdk.constant.ChannelType;
import mobi.oneway.sdk.constants.PlayerError;
import mobi.oneway.sdk.constants.PlayerProperty;
import mobi.oneway.sdk.util.Logger;
import mobi.oneway.sdk.util.ThreadHelper;
import mobi.oneway.sdk.views.VideoPlayerView;

public class VideoPlayerBridge {
    /**
     * The state values are bit flags: STATE_READY is 1 and STATE_ACTIVE is 2, so a state of 3 has
     * both set.
     */
    public static final int STATE_READY = 1;
    public static final int STATE_ACTIVE = 1 << 1;
    private static int state = 0;
    /**
     * Shared by every method here and replaced only through setVideoPlayerView. A null view makes
     * each command return VIDEOVIEW_NULL, except setInfoListenerEnabled on API 16 or lower.
     */
    private static VideoPlayerView videoPlayerView;


    @BridgeMethod
    public static BridgeResult setVolume(final Double volume) {
        Logger.debug("setVolume: " + volume);
        if (getVideoPlayerView() != null) {
            // Unlike the posted commands, this changes the view synchronously. The result echoes
            // the requested Double, while the view receives it narrowed to a float.
            final BridgeResult result = BridgeResult.success(volume);
            getVideoPlayerView().setVolume(volume.floatValue());
            return result;
        }
        return BridgeResult.error(PlayerError.VIDEOVIEW_NULL);
    }

    @BridgeMethod
    public static BridgeResult setProgressInterval(final Integer interval) {
        // The interval is applied later on the ThreadHelper target; success here only means a view
        // existed when the call was made.
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (getVideoPlayerView() != null) {
                    getVideoPlayerView().setProgressEventInterval(interval);
                }
            }
        });
        final BridgeResult result;
        if (getVideoPlayerView() != null) {
            result = BridgeResult.success();
        } else {
            result = BridgeResult.error(PlayerError.VIDEOVIEW_NULL);
        }
        return result;
    }

    @BridgeMethod
    public static BridgeResult prepareVideo(final String url, final Double volume) {
        Logger.debug("video prepare, url: " + url);
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (getVideoPlayerView() != null) {
                    // The volume is narrowed from Double to float for the view; the success result
                    // echoes only the URL.
                    getVideoPlayerView().prepare(url, Float.valueOf(volume.floatValue()));
                }
            }
        });
        final BridgeResult result;
        if (getVideoPlayerView() != null) {
            result = BridgeResult.success(url);
        } else {
            result = BridgeResult.error(PlayerError.VIDEOVIEW_NULL);
        }
        return result;
    }

    @BridgeMethod
    public static BridgeResult setInfoListenerEnabled(Boolean enabled) {
        final BridgeResult result;
        // JELLY_BEAN is API level 16, so devices at 16 or lower get API_LEVEL_ERROR. The error
        // carries the current level, the first accepted level (JELLY_BEAN_MR1, 17) and the
        // requested flag.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            result = BridgeResult.error(PlayerError.API_LEVEL_ERROR, Build.VERSION.SDK_INT, Build.VERSION_CODES.JELLY_BEAN_MR1, enabled);
        } else if (getVideoPlayerView() != null) {
            getVideoPlayerView().setInfoListenerEnabled(enabled);
            // The success result names the PLAYER channel and the INFO property together with the
            // new flag.
            result = BridgeResult.success(ChannelType.PLAYER, PlayerProperty.INFO, enabled);
        } else {
            result = BridgeResult.error(PlayerError.VIDEOVIEW_NULL);
        }
        return result;
    }

    public static VideoPlayerView getVideoPlayerView() {
        return videoPlayerView;
    }

    /**
     * Stores the whole value, replacing any flags set before rather than adding one bit; within
     * this class only getState reads it.
     */
    public static void setState(final int state) {
        VideoPlayerBridge.state = state;
    }

    /**
     * Passing null detaches the player. Commands already posted then do nothing, because they
     * check the view again when they run.
     */
    public static void setVideoPlayerView(final VideoPlayerView videoPlayerView) {
        VideoPlayerBridge.videoPlayerView = videoPlayerView;
    }

    public static int getState() {
        return state;
    }


    @BridgeMethod
    public static BridgeResult seekTo(final Integer position) {
        Logger.debug("seek to time: " + position);
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (getVideoPlayerView() != null) {
                    getVideoPlayerView().seekTo(position);
                }
            }
        });
        if (getVideoPlayerView() != null) {
            return BridgeResult.success();
        } else {
            return BridgeResult.error(PlayerError.VIDEOVIEW_NULL);
        }

    }

    @BridgeMethod
    public static BridgeResult getProgressInterval() {
        if (getVideoPlayerView() != null) {
            return BridgeResult.success(getVideoPlayerView().getProgressEventInterval());
        } else {
            return BridgeResult.error(PlayerError.VIDEOVIEW_NULL);
        }
    }


    @BridgeMethod
    public static BridgeResult play() {
        Logger.debug("play");
        // As with seekTo, pause and stop, the command runs later, so a success result does not
        // mean playback has already started.
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (getVideoPlayerView() != null) {
                    getVideoPlayerView().play();
                }
            }
        });
        if (getVideoPlayerView() != null) {
            return BridgeResult.success();
        } else {
            return BridgeResult.error(PlayerError.VIDEOVIEW_NULL);
        }
    }


    @BridgeMethod
    public static BridgeResult pause() {
        Logger.debug("pause");
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (getVideoPlayerView() != null) {
                    getVideoPlayerView().pause();
                }
            }
        });
        if (getVideoPlayerView() != null) {
            return BridgeResult.success();
        } else {
            return BridgeResult.error(PlayerError.VIDEOVIEW_NULL);
        }
    }


    @BridgeMethod
    public static BridgeResult stop() {
        Logger.debug("stop");
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (getVideoPlayerView() != null) {
                    getVideoPlayerView().stop();
                }
            }
        });
        if (getVideoPlayerView() != null) {
            return BridgeResult.success();
        } else {
            return BridgeResult.error(PlayerError.VIDEOVIEW_NULL);
        }
    }


    @BridgeMethod
    public static BridgeResult getCurrentPosition() {
        final BridgeResult result;
        if (getVideoPlayerView() != null) {
            // The position is read twice, once for the log and once for the result, so the two
            // values can differ while playback is running.
            Logger.debug("Player.getCurrentPosition position: " + getVideoPlayerView().getCurrentPosition());
            result = BridgeResult.success(getVideoPlayerView().getCurrentPosition());
        } else {
            Logger.warn("getCurrentPosition position:getVideoPlayerView() != null");
            result = BridgeResult.error(PlayerError.VIDEOVIEW_NULL);
        }
        return result;
    }


    @BridgeMethod
    public static BridgeResult getVolume() {
        if (getVideoPlayerView() != null) {
            return BridgeResult.success(getVideoPlayerView().getVolume());
        } else {
            return BridgeResult.error(PlayerError.VIDEOVIEW_NULL);
        }
    }
}
