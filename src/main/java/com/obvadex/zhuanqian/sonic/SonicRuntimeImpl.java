/*
 * Adapts the Sonic SDK runtime to this app. SDK log levels go to LogUtil, cookies are read and
 * written through the WebView CookieManager, and cached content is wrapped in WebResourceResponse
 * objects. Every URL is treated as a Sonic URL and the network as valid, and toasts and error
 * notifications are ignored. The user account key is built from a stored or freshly obtained
 * device ID.
 */
package com.obvadex.zhuanqian.sonic;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import com.obvadex.zhuanqian.ui.activity.MainWebActivity;
import com.obvadex.zhuanqian.utils.LogUtil;
import com.obvadex.zhuanqian.utils.SPUtils;
import com.obvadex.zhuanqian.utils.SharedType;
import com.obvadex.zhuanqian.utils.ZhuanQianUtils;
import com.tencent.sonic.sdk.SonicRuntime;
import com.tencent.sonic.sdk.SonicSessionClient;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class SonicRuntimeImpl extends SonicRuntime {
    private final String userAgent;
    private MainWebActivity context;

    public SonicRuntimeImpl(MainWebActivity context, String userAgent) {
        super(context);
        this.userAgent = userAgent;
        this.context = context;
    }

    @Override
    public void log(String tag, int level, String message) {
        // Levels other than DEBUG, INFO and ERROR, such as WARN or VERBOSE, fall back to debug
        // output.
        switch (level) {
            case Log.DEBUG:
                LogUtil.d(tag, message);
                break;
            case Log.INFO:
                LogUtil.i(tag, message);
                break;
            case Log.ERROR:
                LogUtil.e(tag, message);
                break;
            default:
                LogUtil.d(tag, message);
                break;
        }
    }

    @Override
    public void showToast(CharSequence text, int duration) {

    }

    @Override
    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    @Override
    public void notifyError(SonicSessionClient client, String url, int errorCode) {

    }

    @Override
    public boolean setCookie(String url, List<String> cookies) {
        boolean res = false;
        // Returns true only for a non-empty URL with at least one cookie; each cookie string is
        // set separately on that URL.
        if (!TextUtils.isEmpty(url) && null != cookies && cookies.size() > 0) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (String cookie : cookies) {
                cookieManager.setCookie(url, cookie);
            }
            res = true;
        }
        return res;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public String getCurrentUserAccount() {
        // Prefers the DeviceID saved in preferences, which defaults to empty; when empty, the ID
        // is obtained from ZhuanQianUtils using the activity.
        String deviceId = (String) SPUtils.getInstance().get(SharedType.EM_MYINFO, "DeviceID", "");
        return "sonic-userID" + (TextUtils.isEmpty(deviceId) ? ZhuanQianUtils.getDeviceID(context) : deviceId);
    }

    @Override
    public boolean isSonicUrl(String url) {
        return true;
    }

    @Override
    public Object createWebResourceResponse(String mimeType, String encoding, InputStream data, Map<String, String> headers) {
        WebResourceResponse response = new WebResourceResponse(mimeType, encoding, data);
        // Response headers can only be attached from API 21; on older versions the headers map is
        // not applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            response.setResponseHeaders(headers);
        }
        return response;
    }

    @Override
    public boolean isNetworkValid() {
        return true;
    }

    @Override
    public void postTaskToThread(Runnable task, long delayMillis) {
        // Each task starts at once on its own new thread named SonicThread.
        new Thread(task,"SonicThread").start();
    }
}
