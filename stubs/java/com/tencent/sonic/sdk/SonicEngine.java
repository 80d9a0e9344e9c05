/*
 * Stand-in for Tencent Sonic (not served by any registry): the engine, reduced to creating sessions.
 */
package com.tencent.sonic.sdk;

public class SonicEngine {
    private static SonicEngine instance;
    private final SonicRuntime runtime;

    private SonicEngine(SonicRuntime runtime) {
        this.runtime = runtime;
    }

    public static synchronized SonicEngine createInstance(SonicRuntime runtime) {
        if (instance == null) {
            instance = new SonicEngine(runtime);
        }
        return instance;
    }

    public static synchronized boolean isGetInstanceAllowed() {
        return instance != null;
    }

    /**
     * This stub returns null before createInstance; Sonic's own getInstance throws
     * IllegalStateException instead.
     */
    public static synchronized SonicEngine getInstance() {
        return instance;
    }

    /** Starts fetching the page at once, in parallel with the WebView's start; null for a URL Sonic does not take. */
    public SonicSession createSession(String url) {
        if (!runtime.isSonicUrl(url)) {
            return null;
        }
        SonicSession session = new SonicSession(runtime, url);
        session.start();
        return session;
    }
}
