/*
 * Hands a url to whichever app handles ACTION_VIEW for it.
 */
package mobi.oneway.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class BrowserLauncher {
    /**
     * Opens the url in the phone's browser.
     */
    public static void open(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Logger.logError("no browser for " + url, e);
        }
    }
}
