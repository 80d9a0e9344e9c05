package mobi.oneway.sdk.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobi.oneway.sdk.util.Logger;

/**
 * A dialog showing a web page: a popup over the app, or full screen when popupMode is false. A link that
 * is not http(s) (an app store's market: link) is opened with the given intent, in the app store named by
 * appStoreId when there is one.
 */
public class PopupWebView extends Dialog {

    public PopupWebView(Activity activity, String url, boolean popupMode, final String appStoreId, final Intent intent) {
        super(activity, popupMode ? android.R.style.Theme_Dialog : android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // http and https links stay in this WebView; returning false lets it load them
                // itself.
                if (URLUtil.isNetworkUrl(link)) {
                    return false;
                }
                // The one intent passed in is changed and reused for every such link.
                intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
                if (!TextUtils.isEmpty(appStoreId)) intent.setPackage(appStoreId);
                try {
                    getContext().startActivity(intent);
                    // Dismissed only once an activity has started; on failure the error is logged
                    // and the dialog stays open.
                    dismiss();
                } catch (Exception e) {
                    Logger.logError("cannot open " + link, e);
                }
                // True on both paths, so the WebView never tries to load the non-network link
                // itself.
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }
}
