/*
 * Opens the ad display page through the webview bridge and waits up to the SDK callback timeout
 * for onShowResult to report OK. The gate is a single static ConditionVariable, so each showAd
 * call replaces it, and onShowResult opens whichever lock was created last.
 */
package mobi.oneway.sdk.ads;

import android.os.ConditionVariable;

import java.lang.reflect.Method;

import mobi.oneway.sdk.bridge.CallbackStatus;
import mobi.oneway.sdk.bridge.EventDispatcher;
import mobi.oneway.sdk.core.SdkProperties;
import mobi.oneway.sdk.util.Logger;

import org.json.JSONObject;

public class AdShowGate {
    /**
     * 广告展示Gate
     */
    private static ConditionVariable showLock;

    /**
     * 广告展示回调，按名字查找
     * @param adStatus 状态
     */
    public static void onShowResult(CallbackStatus adStatus){
        if(AdShowGate.showLock != null && CallbackStatus.OK.equals(adStatus)){
            AdShowGate.showLock.open();
        }
    }

    /**
     * 打开广告展示页面。
     * @param placementId 广告位id
     * @param config 广告展示配置
     * @param reportUrl 广告展示报告地址
     * @param isVideEnable 是否视频
     * @return 是否在超时前收到展示成功的回调
     */
    public static boolean showAd(String placementId,JSONObject config,String reportUrl,boolean isVideEnable) throws NoSuchMethodException {
        boolean ret = false;
        EventDispatcher bridge = EventDispatcher.getInstance();

        // Without a bridge instance the method logs and returns false, with no wait.
        if(bridge == null){
            Logger.logError("error on open BaseAdShowActivity: is sdk initialized ok.");

        }else{
            Method callback = AdShowGate.class.getMethod("onShowResult", CallbackStatus.class);

            // The lock is created before invoke so that an early OK callback is not lost, since
            // block() returns at once on a lock that is already open. Any non-OK status leaves the
            // lock closed until the timeout, and the method returns false.
            showLock = new ConditionVariable();

            bridge.invoke("webview", "show",
                    callback
                    ,placementId , isVideEnable ,reportUrl ,config);


            //如果阻塞超过默认时间就直接放弃
            ret = showLock.block(SdkProperties.getCallbackTimeout());
        }

        return ret;
    }
}
