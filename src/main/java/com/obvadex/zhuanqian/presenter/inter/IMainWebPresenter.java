/*
 * Declares what a presenter offers the main web screen: checking an app by package name and MD5,
 * launching it, installing an APK, reporting a task's start and elapsed time, downloading an APK
 * and sharing content.
 */
package com.obvadex.zhuanqian.presenter.inter;

import android.app.Activity;

import com.obvadex.zhuanqian.ui.activity.MainWebActivity;

import java.io.File;

public interface IMainWebPresenter {

    /**
     * Takes a package name and an expected MD5 and returns an int status code whose values the
     * implementation defines.
     */
    int tocheckAppStatus(String appPkgName, String appMd5);

    void startApp(Activity activity, String appPkgName, String task_id, String uid, String token);

    void installApk(File apkFile);

    void updateTaskStart(Activity activity, String appPkgName, String task_id, String uid, String token);

    void updateTaskTime(Activity activity, String appPkgName, String task_id, String uid, long duration, String token);

    /**
     * ismyApp is true when the download is this app's own update, false for a task's app.
     */
    void toDownLoadApk(MainWebActivity activity, String url, String appPkgName, String task_id, String uid, String pkg_md5, boolean ismyApp);

    void share(int shareType, String title, String summary, String targetUrl, String imageUrl);
}
