/*
 * Hosts the task web page in a WebView and links it to MainWebPresenterImpl. The page calls in
 * through PageInterface, which moves each call to the UI thread and hands it to the presenter. The
 * presenter answers through the IMainView callbacks: the download dialog, error toasts, the update
 * prompt and share results. On create the activity starts and binds CheckAppRunTimeService and
 * passes its binder to the presenter. It also registers for EventBus time updates, which it
 * forwards as task-time reports. Page resources go through a Sonic session when one can be made,
 * and rewarded videos go through the OneWay SDK.
 */
package com.obvadex.zhuanqian.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.obvadex.zhuanqian.BuildConfig;
import com.obvadex.zhuanqian.constant.AppConstant;
import com.obvadex.zhuanqian.event.UpdateTimeEvent;
import com.obvadex.zhuanqian.event.VersionUpdateEvent;
import com.obvadex.zhuanqian.global.GlobalApplication;
import com.obvadex.zhuanqian.presenter.MainWebPresenterImpl;
import com.obvadex.zhuanqian.services.CheckAppRunTimeService;
import com.obvadex.zhuanqian.sonic.SonicRuntimeImpl;
import com.obvadex.zhuanqian.view.IMainView;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionClient;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import mobi.oneway.sdk.OnewayAdCloseType;
import mobi.oneway.sdk.OnewaySdk;
import mobi.oneway.sdk.OnewaySdkError;
import mobi.oneway.sdk.RewardedAds;
import mobi.oneway.sdk.RewardedListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * The app's one screen: the task page in a WebView, loaded through Sonic. The page reaches the
 * presenter's jobs through the "zhuanqian" JavaScript interface.
 */
public class MainWebActivity extends Activity implements IMainView {
    /**
     * When set, the main page's address instead of AppConstant.getMainWebUrl() (a page of the stand-in server).
     */
    public static final String MAIN_URL_PROPERTY = "zhuanqian.web.url";

    /**
     * Created first in onCreate, because the service connection and the page interface both call
     * into it.
     */
    private MainWebPresenterImpl presenter;
    private WebView webView;
    /**
     * Null when Sonic could make no session for the main URL; both the load path and
     * shouldInterceptRequest check for that.
     */
    private SonicSession sonicSession;
    /**
     * The download dialog. Each downLoadStart replaces it, and it stays referenced after it is
     * dismissed.
     */
    private ProgressDialog progressDialog;
    /**
     * Lets the Sonic session load URLs into the WebView. It reads webView only when called, so it
     * needs onCreate to have set the field first.
     */
    private final SonicSessionClient sonicClient = new SonicSessionClient() {
        @Override
        public void loadUrl(String url) {
            webView.loadUrl(url);
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The presenter gets the binder on connect and null on disconnect, so it must cope
            // with having no service.
            presenter.setcheckService((CheckAppRunTimeService.MyBinder) service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            presenter.setcheckService(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MainWebPresenterImpl(this);
        EventBus.getDefault().register(this);
        // Started as well as bound, so the service outlives unbindService in onDestroy; only a
        // finishing activity stops it.
        Intent service = new Intent(this, CheckAppRunTimeService.class);
        startService(service);
        bindService(service, connection, BIND_AUTO_CREATE);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        setContentView(webView);
        // SonicEngine is process-wide. It is created once, with this WebView's user agent, and
        // later activities reuse it.
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicEngine.createInstance(new SonicRuntimeImpl(this, webView.getSettings().getUserAgentString()));
        }
        String mainUrl = System.getProperty(MAIN_URL_PROPERTY, AppConstant.getMainWebUrl());
        sonicSession = SonicEngine.getInstance().createSession(mainUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // A null return makes the WebView fetch the resource itself; with a session, the
                // Sonic client is asked first.
                return sonicSession == null ? null : (WebResourceResponse) sonicClient.requestResource(request.getUrl().toString());
            }
        });
        // Added before the first load, so the page's scripts find the "zhuanqian" object.
        webView.addJavascriptInterface(new PageInterface(), "zhuanqian");
        if (sonicSession != null) {
            sonicSession.bindClient(sonicClient);
            // With a session, the page is loaded through Sonic after the client is bound and
            // ready; without one, the plain load below is used.
            sonicClient.clientReady();
        } else {
            webView.loadUrl(mainUrl);
        }
        // Runs on every create, including re-creation after a configuration change.
        checkAppVersion();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops time events from reaching a presenter that is about to be
        // detached.
        EventBus.getDefault().unregister(this);
        unbindService(connection);
        presenter.detach();
        // isFinishing separates a real exit from re-creation. Only a real exit sets the exit flag
        // and stops the service, so the service keeps running across a rotation.
        if (isFinishing()) {
            GlobalApplication.getInstance().exit = true;
            stopService(new Intent(this, CheckAppRunTimeService.class));
        }
        webView.destroy();
        super.onDestroy();
    }

    /**
     * MAIN mode delivers the event on the UI thread whichever thread posted it, so the presenter
     * call runs there; the last argument is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTime(UpdateTimeEvent event) {
        presenter.updateTaskTime(this, event.getPkgName(), event.getTaskId(), event.getuId(), event.getTotalTime(), null);
    }

    /**
     * What the page calls; each method hands one job to the presenter.
     */
    public class PageInterface {
        /**
         * Runs on the WebView's JavaScript thread and returns its int straight to the script; the
         * methods that return nothing post their work to the UI thread instead.
         */
        @JavascriptInterface
        public int tocheckAppStatus(String appPkgName, String appMd5) {
            return presenter.tocheckAppStatus(appPkgName, appMd5);
        }

        @JavascriptInterface
        public void toDownLoadApk(final String url, final String appPkgName, final String taskId, final String uid, final String pkgMd5) {
            // Interface methods run off the UI thread, so the dialog and presenter work is posted
            // to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // false marks a download the page asked for; checkUpdate passes true with this
                    // app's own package name.
                    presenter.toDownLoadApk(MainWebActivity.this, url, appPkgName, taskId, uid, pkgMd5, false);
                }
            });
        }

        @JavascriptInterface
        public void startApp(final String appPkgName, final String taskId, final String uid, final String token) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presenter.startApp(MainWebActivity.this, appPkgName, taskId, uid, token);
                }
            });
        }

        @JavascriptInterface
        public void share_app(final String uid, final String channel) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presenter.share_app(MainWebActivity.this, uid, channel);
                }
            });
        }

        @JavascriptInterface
        public void share(final int shareType, final String title, final String summary, final String targetUrl, final String imageUrl) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presenter.share(shareType, title, summary, targetUrl, imageUrl);
                }
            });
        }

        @JavascriptInterface
        public void bxmReportingData(final String bxmId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presenter.bxmReportingData(MainWebActivity.this, bxmId);
                }
            });
        }

        /**
         * Shows a OneWay rewarded video (initializing the SDK for productId first when needed); a
         * video watched to its end is reported as the task's.
         */
        @JavascriptInterface
        public void playVideo(final String productId, final String taskId, final String uid, final String videoId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new listener is set on every call, so a completed video is reported with
                    // this call's task, user and video ids.
                    RewardedAds.setListener(new VideoListener(taskId, uid, videoId));
                    // An ad that is already loaded is shown at once. If the SDK is not
                    // initialised, init is called, and VideoListener.onAdReady shows the ad later.
                    // If it is initialised but no ad is ready, nothing is called here and the
                    // listener waits for onAdReady.
                    if (RewardedAds.isReady()) {
                        RewardedAds.show(MainWebActivity.this);
                    } else if (!OnewaySdk.isInitialized()) {
                        OnewaySdk.init(MainWebActivity.this, productId);
                    }
                }
            });
        }

        @JavascriptInterface
        public void cancelHttp() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cancels the presenter's requests and closes any open download dialog.
                    presenter.cancelHttp();
                    dismissProgress();
                }
            });
        }
    }

    /**
     * OneWay listener for one playVideo call. It holds the ids to report and tracks whether its ad
     * has started.
     */
    private class VideoListener implements RewardedListener {
        private final String taskId;
        private final String uid;
        private final String videoId;
        /**
         * Set by onAdShow; after that, further ready notices for this call do not start a second
         * playback.
         */
        private boolean shown;

        VideoListener(String taskId, String uid, String videoId) {
            this.taskId = taskId;
            this.uid = uid;
            this.videoId = videoId;
        }

        @Override
        public void onAdReady() {
            if (!shown) {
                RewardedAds.show(MainWebActivity.this);
            }
        }

        @Override
        public void onAdShow(String adId) {
            shown = true;
        }

        @Override
        public void onAdClick(String adId) {
        }

        @Override
        public void onAdFinish(String adId, OnewayAdCloseType closeType) {
            // Only COMPLETED reports a finished video; SKIPPED and ERROR report nothing.
            if (closeType == OnewayAdCloseType.COMPLETED) {
                presenter.playCompleted(MainWebActivity.this, taskId, uid, videoId, "oneway");
            }
        }

        @Override
        public void onAdClose(String adId, OnewayAdCloseType closeType) {
        }

        @Override
        public void onSdkError(OnewaySdkError error, String message) {
            // SDK errors reach the user as a short toast through onError.
            onError("视频加载失败: " + message);
        }
    }

    public void showDownFailDialog() {
        // Closes the download dialog before the failure dialog opens.
        dismissProgress();
        new AlertDialog.Builder(this).setTitle("下载失败").setMessage("安装包校验失败，请稍后重试").setPositiveButton("确定", null).show();
    }

    /**
     * Called with "" when the report went through, else with the reason it failed (null when the server gave none).
     */
    public void reportedFail(String msg, String sdk) {
        // An empty string shows nothing. A null msg is not equal to "", so it still shows a toast,
        // with "null" as the reason.
        if (!"".equals(msg)) {
            Toast.makeText(this, sdk + " 视频奖励上报失败: " + msg, Toast.LENGTH_LONG).show();
        }
    }

    public void checkAppVersion() {
        // Sends this app's package name and its BuildConfig.VERSION_NAME.
        presenter.check_update(this, getPackageName(), BuildConfig.VERSION_NAME);
    }

    @Override
    public void downLoadStart() {
        // Any earlier dialog is closed before the field is replaced, so only one download dialog
        // is on screen.
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress uses a 0 to 100 scale.
        progressDialog.setMax(100);
        progressDialog.setTitle("下载中");
        progressDialog.show();
    }

    @Override
    public void downLoadProgress(int progress, String appPkgName, boolean ismyApp) {
        // Null before the first download starts; progress that arrives then is dropped.
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    @Override
    public void downLoadError(Throwable e) {
        dismissProgress();
        onError("下载失败: " + e.getMessage());
    }

    @Override
    public void downLoadFinish(String path, String appPkgName, String taskId, String uid, boolean ismyApp) {
        dismissProgress();
        // The dialog closes before the presenter installs the file at path.
        presenter.installApk(new File(path));
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void checkUpdate(final VersionUpdateEvent event) {
        // No dialog when the server says no update is needed.
        if (!event.isNeed_update()) {
            return;
        }
        // A forced update cannot be dismissed with Back and has no cancel button, so the update
        // button is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("发现新版本 " + event.getVersion())
                .setMessage(event.getUpdate_content())
                .setCancelable(!event.isForce_update())
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Task and user ids are empty because this is the app's own package, not a
                        // task.
                        presenter.toDownLoadApk(MainWebActivity.this, event.getDownload_url(), getPackageName(), "", "", event.getPkg_md5(), true);
                    }
                });
        if (!event.isForce_update()) {
            builder.setNegativeButton("取消", null);
        }
        builder.show();
    }

    @Override
    public UMShareListener getShareListener() {
        // A new listener for each call. onStart does nothing, and success and failure each show a
        // toast.
        return new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(MainWebActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(MainWebActivity.this, "分享失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }
}
