package mobi.oneway.sdk.core;

import android.util.Log;

public class SdkProperties {
    /**
     * How long the SDK waits for the ad page to answer initAd or show.
     */
    private static final long CALLBACK_TIMEOUT = 5000L;
    private static volatile boolean initialized;
    /**
     * VERBOSE is the lowest level, so nothing is dropped until the level is set.
     */
    private static volatile int logLevel = Log.VERBOSE;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean initialized) {
        SdkProperties.initialized = initialized;
    }

    public static long getCallbackTimeout() {
        return CALLBACK_TIMEOUT;
    }

    /**
     * An android.util.Log level; Logger drops lines below it.
     */
    public static void setLogLevel(int logLevel) {
        SdkProperties.logLevel = logLevel;
    }

    public static int getLogLevel() {
        return logLevel;
    }
}
