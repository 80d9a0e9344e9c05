package mobi.oneway.sdk.core;

import mobi.oneway.sdk.ads.AdInitTask;
import mobi.oneway.sdk.model.AdType;

public class Initializer {
    /**
     * Asks the ad page to set up each ad type, each on its own AdInitTask.
     */
    public static void init() {
        // All tasks start at once, each on its own thread, so they run in parallel.
        for (AdType adType : AdType.values()) {
            new AdInitTask(adType).execute();
        }
    }
}
