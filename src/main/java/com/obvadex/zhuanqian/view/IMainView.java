/*
 * Callbacks a presenter uses to drive the main screen: download start, progress, error and finish,
 * error text, the update prompt and a share listener.
 */
package com.obvadex.zhuanqian.view;

import com.obvadex.zhuanqian.event.VersionUpdateEvent;
import com.umeng.socialize.UMShareListener;

public interface IMainView {
    void downLoadProgress(int progress, String appPkgName, boolean ismyApp);

    void downLoadError(Throwable e);

    void downLoadFinish(String path, String appPkgName, String taskId, String uid, boolean ismyApp);

    void downLoadStart();

    void onError(String msg);

    void checkUpdate(VersionUpdateEvent event);

    UMShareListener getShareListener();
}
