package mobi.oneway.sdk.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs the task later on the main thread.
     */
    public static void post(Runnable task) {
        // Always queued, even from the main thread, so the task runs after the current one
        // returns.
        MAIN.post(task);
    }
}
