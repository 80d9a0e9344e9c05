/*
 * Initializes one ad type through the JavaScript bridge on a background thread. doInBackground
 * looks up the default placement, asks the webview to run initAd with this task as the callback
 * receiver, and waits on a ConditionVariable that onInitResult opens when the bridge reports OK.
 * The result reaches onPostExecute as null on success or as error text, and onPostExecute logs any
 * failure and notifies the registered listener.
 */
package mobi.oneway.sdk.ads;

import android.os.ConditionVariable;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import mobi.oneway.sdk.OnewaySdkError;
import mobi.oneway.sdk.base.BaseAsyncTask;
import mobi.oneway.sdk.base.BaseContentListener;
import mobi.oneway.sdk.bridge.CallbackStatus;
import mobi.oneway.sdk.bridge.EventDispatcher;
import mobi.oneway.sdk.core.AdRegistry;
import mobi.oneway.sdk.core.SdkProperties;
import mobi.oneway.sdk.model.AdType;
import mobi.oneway.sdk.util.Logger;
import mobi.oneway.sdk.util.ThreadHelper;

import org.json.JSONArray;

public class AdInitTask extends BaseAsyncTask<Void, String> {
    private AdType adType;
    private ConditionVariable initLock;

    public AdInitTask(AdType adType) {
        this.adType = adType;
    }

    /**
     * Blocks the background thread until the JS side reports OK through onInitResult() or the
     * callback timeout expires. Returns null on success, otherwise the error message.
     */
    @Override
    protected String doInBackground(Void... voids) throws NoSuchMethodException {
        String resultMessage = null;
        String placementId = AdRegistry.getDefaultPlacementId(adType);
        Logger.debug("Init Ad: ", adType, ", placementId: " + placementId);

        // An empty or null default placement fails at once, without touching the bridge.
        if (TextUtils.isEmpty(placementId)) {
            resultMessage = "Default placement not found for Adtype: " + adType;

        } else {
            // The placement id goes to JS as a one-element JSON array.
            List<String> params = Collections.singletonList(placementId);

            // 回调方法按名字查找
            Method callback = AdInitTask.class.getMethod("onInitResult", CallbackStatus.class);

            //阻塞初始化的锁
            initLock = new ConditionVariable();

            //通过JS初始化广告
            EventDispatcher.getInstance().invokeWithReceiver("webview", "initAd", this, callback
                    , adType.getId(), new JSONArray(params));
            // The lock is created before the bridge call, so an OK that arrives before block()
            // starts leaves the condition open, and block returns true at once. A non-OK status
            // never opens it, so that case also ends with the timeout message.
            resultMessage = initLock.block(SdkProperties.getCallbackTimeout()) ? null : adType.name() + " ad init timeout.";
        }

        return resultMessage;
    }


    @Override
    protected void onPostExecute(final String resultMessage) {
        if (null != resultMessage) {
            // [Doc]: 初始化广告失败通知
            Logger.logError(resultMessage);

            // The listener is looked up when the posted runnable runs, not when the task finishes,
            // so it reaches whichever listener is registered at that moment. If none is
            // registered, the failure is only logged.
            ThreadHelper.post(new Thread() {
                @Override
                public void run() {
                    //初始广告失败
                    BaseContentListener listener = AdRegistry.getListener(adType);
                    if (listener != null) {
                        listener.onSdkError(OnewaySdkError.INITIALIZE_FAILED, resultMessage);
                    }
                }
            });
        }
    }

    /**
     * Public because getMethod looks it up by this exact name. A call made before
     * initLock exists is ignored.
     */
    public void onInitResult(CallbackStatus adStatus){
        if(this.initLock != null && CallbackStatus.OK.equals(adStatus)){
            this.initLock.open();
        }
    }
}
