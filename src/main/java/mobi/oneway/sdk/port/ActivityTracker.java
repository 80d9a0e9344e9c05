/*
 * Remembers the last resumed activity in one static field; only resume and destroy change it, so
 * the other lifecycle callbacks are left empty.
 */
package mobi.oneway.sdk.port;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the app's resumed activity, once registered with the Application (SdkController.initialize).
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Null before the first resume; pausing or stopping does not clear it, so it can name an
     * activity that is no longer in front.
     */
    private static Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compared by identity, so destroying an older activity leaves a newer resumed one in
        // place.
        if (currentActivity == activity) currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
