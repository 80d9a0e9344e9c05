/* Stand-in for Umeng analytics (not served by any registry): an error report goes to the device log. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    /**
     * This stub only logs the error; Umeng's reportError sends it to its servers.
     */
    public static void reportError(Context context, String error) {
        Log.e("MobclickAgent", error);
    }
}
