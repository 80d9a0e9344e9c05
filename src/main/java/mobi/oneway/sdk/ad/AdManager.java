/*
 * Clears the ad page's WebView cache, disk included, on the thread ThreadHelper posts to; it does
 * nothing when the page has not been created yet.
 */
package mobi.oneway.sdk.ad;

import android.webkit.WebView;

import mobi.oneway.sdk.bridge.EventDispatcher;
import mobi.oneway.sdk.util.ThreadHelper;

public class AdManager {
    /**
     * Drops the ad page's cached files (its WebView cache, disk included).
     */
    public static void clearCache() {
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                EventDispatcher dispatcher = EventDispatcher.getInstance();
                // Both the dispatcher and its WebView are missing until initialize's config
                // request has made the page.
                WebView webView = dispatcher == null ? null : dispatcher.getWebView();
                if (webView != null) webView.clearCache(true);
            }
        });
    }
}
