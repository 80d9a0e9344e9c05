/*
 * Presenter behind MainWebActivity that checks, downloads, installs and launches task apps and
 * reports task events to the server. Each report method fills a MyTreeMap with the request fields
 * and derives sign from that map's text together with the same time value. It then calls the
 * matching NetApi method through RetrofitManager and subscribes through RxManager. Results return
 * through mView or through direct calls on the activity that was passed in. The retry limits for
 * video reports, downloads and update checks are counters on this instance, so every task handled
 * here shares them.
 */
package com.obvadex.zhuanqian.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.obvadex.utils.PhoneInfoUtils;
import com.obvadex.zhuanqian.constant.AppConstant;
import com.obvadex.zhuanqian.db.DB_Helper;
import com.obvadex.zhuanqian.event.MyEvent;
import com.obvadex.zhuanqian.event.VersionUpdateEvent;
import com.obvadex.zhuanqian.global.GlobalApplication;
import com.obvadex.zhuanqian.net.RetrofitManager;
import com.obvadex.zhuanqian.net.api.NetApi;
import com.obvadex.zhuanqian.net.response.BaseResponse;
import com.obvadex.zhuanqian.presenter.inter.IMainWebPresenter;
import com.obvadex.zhuanqian.rx.NormalSubcriber;
import com.obvadex.zhuanqian.rx.RxManager;
import com.obvadex.zhuanqian.services.CheckAppRunTimeService;
import com.obvadex.zhuanqian.ui.activity.MainWebActivity;
import com.obvadex.zhuanqian.utils.CommonUtils;
import com.obvadex.zhuanqian.utils.FileDownloadUtil;
import com.obvadex.zhuanqian.utils.FileUtils;
import com.obvadex.zhuanqian.utils.LogUtil;
import com.obvadex.zhuanqian.utils.MyTreeMap;
import com.obvadex.zhuanqian.utils.SPUtils;
import com.obvadex.zhuanqian.utils.SharedType;
import com.obvadex.zhuanqian.utils.UmengShareUtil;
import com.obvadex.zhuanqian.utils.ZhuanQianUtils;
import com.obvadex.zhuanqian.view.IMainView;

import io.reactivex.Flowable;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainWebPresenterImpl extends BasePresenter<IMainView> implements IMainWebPresenter {
    /**
     * Binder of the run-time checking service, set by setcheckService and cleared in detach; while
     * it is null, startApp launches apps without starting a timer.
     */
    private CheckAppRunTimeService.MyBinder checkAppRunTimeService;
    private FileDownloadUtil fileDownloadUtil;
    /**
     * Count of failed video reports since the last success or give-up. All videos share it, and
     * playCompleted's callbacks reset it to 0.
     */
    private int playCompletednum;
    /**
     * Consecutive MD5 mismatches across all downloads. The fifth shows the failure dialog and
     * resets it; a download that matches, or is not checked, also resets it.
     */
    private int downfailNum;
    /**
     * Failed update checks over this presenter's lifetime. Nothing resets it, so only the first
     * three failures call checkAppVersion again.
     */
    private int checkAppVersionNum;

    public MainWebPresenterImpl(IMainView view) {
        super(view);
    }

    @Override
    public void initData() {


    }
    public void setcheckService(CheckAppRunTimeService.MyBinder binder) {
        this.checkAppRunTimeService = binder;
    }

    /**
     * Flipped by each tocheckAppStatus call that finds a matching local APK, so such calls
     * alternate between returning 1 and 0, starting with 1; all packages share it.
     */
    private boolean checkMd5;

    /**
     * Returns 2 when the package is installed, 1 when a non-empty downloaded APK matches appMd5
     * and checkMd5 was false, and 0 otherwise. For example, two calls in a row for an uninstalled
     * app with a valid APK give 1, then 0.
     */
    @Override
    public int tocheckAppStatus(String appPkgName, String appMd5) {
        int type = 0;
        //检查本地是否有应用
        List<String> str = ZhuanQianUtils.scanLocalInstallAppList(GlobalApplication.getInstance().getPackageManager());
        //检查本地是否有该应用

        if (str.contains(appPkgName)) {
            type = 2;
            return type;
        } else {
            // Records in preferences that this package was not found installed. It is written
            // before the APK check, so it is stored even when 0 is returned.
            SPUtils.getInstance().put(SharedType.EM_MYINFO, "apkstatus:" + appPkgName, true);
            File apkfile = new File(AppConstant.APK_DOWNLOADPATH + appPkgName + ".apk");
            //检查本地是否有安装包 切MD5==服务器MD5
            if (apkfile != null && apkfile.exists() && apkfile.length() != 0 && TextUtils.equals(ZhuanQianUtils.getFileMD5(apkfile), appMd5)) {
                if (!checkMd5) {
                    checkMd5 = true;
                    type = 1;
                } else {
                    checkMd5 = false;
                }
                return type;
            }
        }
        return type;

    }

    @Override
    public void toDownLoadApk(final MainWebActivity activity, final String url, final String appPkgName, final String task_id, final String uid, final String pkg_md5, final boolean ismyApp) {
        // Rejects package names that would place the APK outside the download directory, such as
        // names containing ../ or a slash, before anything is downloaded.
        if (!isInDownloadDir(appPkgName)) {
            if (mView != null) {
                mView.downLoadError(new IllegalArgumentException("invalid package name: " + appPkgName));
            }
            return;
        }
        fileDownloadUtil = new FileDownloadUtil();
        fileDownloadUtil.downLoadFile(url, AppConstant.APK_DOWNLOADPATH + appPkgName + ".apk",
                new FileDownloadUtil.OnDownLoadListener() {
                    @Override
                    public void progress(int progress) {

                        if (mView != null) {
                            mView.downLoadProgress(progress, appPkgName, ismyApp);
                        }
                    }

                    @Override
                    public void completed() {
                        LogUtil.d("downAPP", pkg_md5 + "----" + ZhuanQianUtils.getFileMD5(new File(AppConstant.APK_DOWNLOADPATH + appPkgName + ".apk")) + "----" + url);
                        // An empty pkg_md5 skips verification and the file is accepted; otherwise
                        // the downloaded file's MD5 must equal pkg_md5.
                        if (!TextUtils.isEmpty(pkg_md5) && !TextUtils.equals(pkg_md5, ZhuanQianUtils.getFileMD5(new File(AppConstant.APK_DOWNLOADPATH + appPkgName + ".apk")))) {
                            downfailNum++;
                            // Mismatches one to four delete the file and download again. The fifth
                            // stops retrying and shows the dialog instead, leaving the mismatched
                            // file in place.
                            if (downfailNum == 5) {
                                activity.showDownFailDialog();
                                downfailNum = 0;
                            } else {

                                File file = new File(AppConstant.APK_DOWNLOADPATH + appPkgName + ".apk");
                                if (file.exists() && file.isFile()) {
                                    file.delete();
                                }
                                // The retry creates a new FileDownloadUtil, so cancelHttp then
                                // pauses the retried download.
                                toDownLoadApk(activity, url, appPkgName, task_id, uid, pkg_md5, ismyApp);
                            }

                        } else {
                            if (mView != null) {
                                mView.downLoadFinish(
                                        AppConstant.APK_DOWNLOADPATH + appPkgName + ".apk",
                                        appPkgName,
                                        task_id,
                                        uid,
                                        ismyApp
                                );
                            }
                            downfailNum = 0;
                        }
                    }

                    @Override
                    public void error(Throwable e) {
                        if (mView != null) {
                            mView.downLoadError(e);
                        }
                        // Deletes whatever was written for this package, so no partial APK remains
                        // at the download path.
                        FileUtils.deleteFile(AppConstant.APK_DOWNLOADPATH, appPkgName + ".apk");
                    }

                    @Override
                    public void start() {
                        if (mView != null) {
                            mView.downLoadStart();
                        }
                    }
                }
        );
    }

    @Override
    public void installApk(File file) {
        CommonUtils.installApk(file);
    }


    @Override
    public void startApp(Activity activity, String appPkgName, String task_id, String uid, String token) {
        // On a successful launch, posts MyEvent("1", 1) to EventBus subscribers, reports the task
        // start, and then starts the service timer if a binder is set.
        if (CommonUtils.startApp(appPkgName)) {
            MyEvent event = new MyEvent("1", 1);
            EventBus.getDefault().post(event);
            updateTaskStart(activity, appPkgName, task_id, uid, token);
            if (checkAppRunTimeService != null) {
                checkAppRunTimeService.startTimer(appPkgName, task_id, uid, token);
            }
        } else {
            mView.onError("app启动异常，请删除后重试!");
        }

    }

    @Override
    public void updateTaskTime(Activity activity, String appPkgName, String task_id, String uid, long duration, String token) {
        // Reports only when token is empty; a non-empty token returns without a request, the same
        // rule updateTaskStart follows.
        if (!TextUtils.isEmpty(token)) {
            return;
        }
        final String device_id = getDeviceID(activity);
        // The same time value is both sent and used to compute the signature.
        String time = System.currentTimeMillis() + "";
        String source = "time_task";
        MyTreeMap treeMap = new MyTreeMap();
        treeMap.put("source", source);
        treeMap.put("device_id", device_id);
        treeMap.put("device_type", "android");
        treeMap.put("task_id", task_id);
        treeMap.put("uid", uid);
        treeMap.put("duration", duration + "");
        treeMap.put("time", time);
        treeMap.put("v", AppConstant.API_VERSION);
        // The signature covers every sent field except sign itself; duration goes into the map as
        // its decimal string, while the call sends the long.
        String sign = ZhuanQianUtils.getEncryptStr(treeMap.toString(), time);
        sign = ZhuanQianUtils.encrypt(sign);
        Flowable<BaseResponse<String>> observable = RetrofitManager.getInstance().create(NetApi.class)
                .updateTimer(source, device_id, "android", task_id, uid, duration, time, sign, AppConstant.API_VERSION);
        // Both callbacks only log, so neither outcome leads to a retry or a view update.
        RxManager.getInstance().doSubscribe1(observable, new NormalSubcriber<String>(false, null, "updateTime:" + appPkgName) {
            @Override
            protected void onResponse(String data) {
                LogUtil.e("updateTimer", "updateOK");
            }

            @Override
            protected void _onError(Throwable o) {
                LogUtil.e("updateTimer", "上传时间错误:" + o.getMessage());
            }
        });

    }

    /**
     * Reports a finished video. On success it calls reportedFail with an empty message, and on
     * final failure with the error message; both outcomes are written through DB_Helper.
     */
    public void playCompleted(final MainWebActivity activity, final String taskId, final String appUid, final String video_id, final String sdk) {
        final String device_id = getDeviceID(activity);
        String time = System.currentTimeMillis() + "";
        String source = "video_watched";
        MyTreeMap treeMap = new MyTreeMap();
        treeMap.put("source", source);
        treeMap.put("device_id", device_id);
        treeMap.put("device_type", "android");
        treeMap.put("uid", appUid);
        treeMap.put("task_id", taskId);
        treeMap.put("video_id", video_id);
        treeMap.put("time", time);
        treeMap.put("v", AppConstant.API_VERSION);
        LogUtil.d("play_video", treeMap.toString());
        String sign = ZhuanQianUtils.getEncryptStr(treeMap.toString(), time);
        sign = ZhuanQianUtils.encrypt(sign);
        Flowable<BaseResponse<String>> observable = RetrofitManager.getInstance().create(NetApi.class)
                .playCompleted(source, device_id, "android", taskId, appUid, time, video_id, sign, AppConstant.API_VERSION);
        RxManager.getInstance().doSubscribe1(observable, new NormalSubcriber<String>(false, null, "video_watched:" + taskId) {
            @Override
            protected void onResponse(String data) {
                // Success resets the shared counter, so the next video starts with a full set of
                // retries.
                playCompletednum = 0;
                LogUtil.e("play_video", "startTask OK");
                activity.reportedFail("", sdk);
                DB_Helper.getInstance(activity).saveData("播放完成", "上报成功: taskid:   " + taskId + "  Uid:   " + appUid + "  videoid: " + video_id + "  SDK：" + sdk + "   status:" + data);

            }

            @Override
            protected void _onError(Throwable o) {
                LogUtil.e("play_video", " 开始任务错误:" + o.getMessage());
                DB_Helper.getInstance(activity).saveData("播放完成", "错误: taskid:   " + taskId + "  Uid:   " + appUid + "  videoid:  " + video_id + "  SDK：" + sdk + "  " + o.getMessage());
                // The counter rises only after the retry call returns, so this limit depends on
                // the error arriving asynchronously. In that case, failures at counts 0, 1 and 2
                // each resend, and the fourth failure reaches reportedFail and resets the count.
                if (playCompletednum < 3) {
                    playCompleted(activity, taskId, appUid, video_id, sdk);
                    playCompletednum++;
                } else {
                    activity.reportedFail(o.getMessage(), sdk);
                    playCompletednum = 0;
                }

            }
        });
    }

    /**
     * Reports a share through the chosen channel. Unlike the task reports it has no token check,
     * so every call sends a request.
     */
    public void share_app(final MainWebActivity activity, String appUid, String type) {
        final String device_id = getDeviceID(activity);
        String time = System.currentTimeMillis() + "";
        String source = "share_app";
        MyTreeMap treeMap = new MyTreeMap();
        treeMap.put("source", source);
        treeMap.put("uid", appUid);
        treeMap.put("channel", type);
        treeMap.put("device_id", device_id);
        treeMap.put("device_type", "android");
        treeMap.put("v", AppConstant.API_VERSION);
        treeMap.put("time", time);
        LogUtil.d("play_video", treeMap.toString());
        String sign = ZhuanQianUtils.getEncryptStr(treeMap.toString(), time);
        sign = ZhuanQianUtils.encrypt(sign);
        Flowable<BaseResponse<String>> observable = RetrofitManager.getInstance().create(NetApi.class)
                .share_app(source, appUid, type, device_id, "android", time, sign, AppConstant.API_VERSION);
        RxManager.getInstance().doSubscribe1(observable, new NormalSubcriber<String>(false, null, "share_app:") {
            @Override
            protected void onResponse(String data) {
                LogUtil.e("share_app", "startTask OK");
            }

            @Override
            protected void _onError(Throwable o) {
                LogUtil.e("share_app", "_onError -->  " + o.toString());
            }
        });
    }


    @Override
    public void updateTaskStart(Activity activity, String appPkgName, String task_id, String uid, String token) {
        // startApp calls this on every successful launch, so launches made with a non-empty token
        // send no start report.
        if (!TextUtils.isEmpty(token)) {
            return;
        }
        final String device_id = getDeviceID(activity);
        String time = System.currentTimeMillis() + "";
        String source = "start_task";
        MyTreeMap treeMap = new MyTreeMap();
        treeMap.put("source", source);
        treeMap.put("device_id", device_id);
        treeMap.put("device_type", "android");
        treeMap.put("task_id", task_id);
        treeMap.put("uid", uid);
        treeMap.put("time", time);
        treeMap.put("v", AppConstant.API_VERSION);
        String sign = ZhuanQianUtils.getEncryptStr(treeMap.toString(), time);
        sign = ZhuanQianUtils.encrypt(sign);
        Flowable<BaseResponse<String>> observable = RetrofitManager.getInstance().create(NetApi.class)
                .startTask(source, device_id, "android", task_id, uid, time, sign, AppConstant.API_VERSION);
        RxManager.getInstance().doSubscribe1(observable, new NormalSubcriber<String>(false, null, "startTask:" + appPkgName) {
            @Override
            protected void onResponse(String data) {
                LogUtil.e("startTask", "startTask OK");
            }

            @Override
            protected void _onError(Throwable o) {
                LogUtil.e("startTask", " 开始任务错误:" + o.getMessage());
            }
        });
    }

    /**
     * Sends the current version together with a device description, and passes the returned
     * VersionUpdateEvent to mView.checkUpdate.
     */
    public void check_update(final MainWebActivity activity, final String package_name, final String version) {
        String os_version = PhoneInfoUtils.getRelease();
        String imei = getDeviceID(activity);
        String model = PhoneInfoUtils.getPhoneModel(activity);
        String display = PhoneInfoUtils.getDisplay(activity);
        String ram = ZhuanQianUtils.getAvailMemory(activity);
        String rom = ZhuanQianUtils.getTotalInternalStorgeSize();
        String cpu = ZhuanQianUtils.getCpuInfo();
        String cpu_num = ZhuanQianUtils.getCpuNum() + "";
        // device is JSON object text built by concatenation. The same string is both signed and
        // sent as the device query value, and its imei equals device_id because both come from
        // getDeviceID.
        final String device = "{\"imei\":\"" + imei + "\",\"os_version\":\"" + os_version + "\",\"model\":\"" + model + "\",\"display\":\"" + display + "\",\"ram\":\"" + ram + "\",\"rom\":\"" + rom + "\",\"cpu\":\"" + cpu + "\" ,\"cpu_num\":\"" + cpu_num + "\"}";
        final String device_id = getDeviceID(activity);
        String time = System.currentTimeMillis() + "";
        String source = "check_update";
        MyTreeMap treeMap = new MyTreeMap();
        treeMap.put("source", source);
        treeMap.put("device_id", device_id);
        treeMap.put("version", version);
        treeMap.put("device_type", "android");
        treeMap.put("time", time);
        treeMap.put("device", device);
        treeMap.put("v", AppConstant.API_VERSION);
        String sign = ZhuanQianUtils.getEncryptStr(treeMap.toString(), time);
        sign = ZhuanQianUtils.encrypt(sign);
        Flowable<BaseResponse<VersionUpdateEvent>> observable = RetrofitManager.getInstance().create(NetApi.class)
                .check_update(source, version, device_id, "android", time, sign, device, AppConstant.API_VERSION);
        RxManager.getInstance().doSubscribe1(observable, new NormalSubcriber<VersionUpdateEvent>(false, null, "check_update:" + package_name) {
            @Override
            protected void onResponse(VersionUpdateEvent data) {
                LogUtil.e("版本更新", "startTask OK---" + data.toString());
                if (mView != null) {
                    mView.checkUpdate(data);
                }
            }

            @Override
            protected void _onError(Throwable o) {
                LogUtil.e("版本更新", " 开始任务错误:" + o.getMessage());
                // With the counter at 0, 1 or 2, a failure asks the activity to check again; from
                // the fourth failure on, only a log entry is written. The count keeps rising, and
                // a success does not reset it.
                if (checkAppVersionNum < 3) {
                    activity.checkAppVersion();
                } else {
                    DB_Helper.getInstance(activity).saveData("版本更新", "版本更新检查失败");
                }
                checkAppVersionNum++;
            }
        });
    }

    public void bxmReportingData(final Activity activity, final String bxmId) {
        // This service is created with a separate base URL, and the request carries no sign, time
        // or version field.
        Flowable<BaseResponse<String>> observable = RetrofitManager.getInstance().create(NetApi.class, "https://api.bianxianmao.com/")
                .bxmReportingData(ZhuanQianUtils.getDeviceID(activity), bxmId);
        RxManager.getInstance().doSubscribe1(observable, new NormalSubcriber<String>(false, null, "") {
            @Override
            protected void onResponse(String data) {
                LogUtil.e("变现猫", "上报成功" + data);
            }

            @Override
            protected void _onError(Throwable o) {
                LogUtil.e("变现猫", " 开始任务错误:" + o.getMessage());
            }
        });
    }

    /**
     * Both paths are built as APK_DOWNLOADPATH plus a name plus .apk, so the comparison holds
     * whatever APK_DOWNLOADPATH ends with; canonicalising resolves ., .. and symbolic links. For
     * example, x keeps the same parent and passes, while ../x resolves one level up and sub/x one
     * level down, and both fail. An IOException during canonicalisation also counts as outside.
     */
    private static boolean isInDownloadDir(String appPkgName) {
        try {
            File expectedDir = new File(AppConstant.APK_DOWNLOADPATH + "a.apk").getCanonicalFile().getParentFile();
            File target = new File(AppConstant.APK_DOWNLOADPATH + appPkgName + ".apk").getCanonicalFile();
            File targetDir = target.getParentFile();
            return targetDir != null && targetDir.equals(expectedDir);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Prefers the DeviceID stored in preferences and falls back to ZhuanQianUtils.getDeviceID when
     * the stored value is missing or empty; the fallback value is not saved back.
     */
    private String getDeviceID(Activity activity) {
        String deviceID = (String) SPUtils.getInstance().get(SharedType.EM_MYINFO, "DeviceID", "");
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = ZhuanQianUtils.getDeviceID(activity);
        }
        return deviceID;
    }

    /**
     * @param shareType 几种分享
     */
    @Override
    public void share(int shareType, String title, String summary, String targetUrl, String imageUrl) {
        // mView is cast to Activity, so the view implementation must be an Activity or the cast
        // throws. Share types other than the five listed fall through and do nothing.
        if (mView != null) {
            Activity activity = (Activity) mView;
            switch (shareType) {
                case AppConstant.SHARE_PYQ:
                case AppConstant.SHARE_WX:
                case AppConstant.SHARE_QQ:
                case AppConstant.SHARE_QZONE:
                case AppConstant.SHARE_WEIBO:
                    UmengShareUtil.share(activity, shareType, UmengShareUtil.getUmWeb(title, summary, imageUrl, targetUrl),
                            mView.getShareListener()
                    );
                    break;
            }
        }

    }


    @Override
    public void cancelHttp() {
        if (fileDownloadUtil != null) {
            fileDownloadUtil.pause();
        }
    }

    @Override
    public void detach() {
        // Clearing the binder keeps startApp from starting service timers once the view is
        // detached.
        super.detach();
        checkAppRunTimeService = null;
    }
}
