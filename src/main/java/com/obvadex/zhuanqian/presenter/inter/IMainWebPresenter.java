package com.obvadex.zhuanqian.presenter.inter;

import android.app.Activity;

import com.obvadex.zhuanqian.ui.activity.MainWebActivity;

import java.io.File;

public interface IMainWebPresenter {

    /**
     * Returns an int status code for the named app; the meaning of each value is defined by the
     * implementation.
     */
    int tocheckAppStatus(String appName, String downLoadUrl);

    void startApp(Activity mActivity, String appName, String pkgName, String downUrl, String taskId);

    void installApk(File apkFile);

    void updateTaskStart(Activity mActivity, String appName, String task, String uId, String downUrl);

    void updateTaskTime(Activity mActivity, String appName, String task, String uId, long checkInRunningTime, String downUrl);

    /**
     * isrunningTask tells the implementation whether a running-time task is already in progress
     * for this download.
     */
    void toDownLoadApk(MainWebActivity mActivity, String appNmae, String downUrl, String pkgName, String task, String uId, boolean isrunningTask);

    void share(int type, String localUrl, String videoUrl, String shareUrl, String copyUrl);
}
