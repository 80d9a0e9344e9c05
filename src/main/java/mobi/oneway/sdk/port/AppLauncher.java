/*
 * Starts APK downloads, opens URLs, web popups and other apps for bridge calls, acting through the
 * tracked foreground activity or, failing that, the app context's activity. A download goes first
 * to the system DownloadManager. Only if that route returns false does it go to an external
 * browser. Each enqueued id is recorded in downloadSessions with its session, campaign and URL. A
 * single lazily registered receiver later looks that id up, reports finish or error through
 * EventDispatcher, and opens the package installer on success. popupMode is copied when a popup is
 * requested, while appStoreId is read only when the posted popup runnable runs.
 */
package mobi.oneway.sdk.port;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.oneway.sdk.bridge.BridgeMethod;
import mobi.oneway.sdk.bridge.EventDispatcher;
import mobi.oneway.sdk.constant.AppEvent;
import mobi.oneway.sdk.constant.ChannelType;
import mobi.oneway.sdk.core.AppContext;
import mobi.oneway.sdk.data.SdkStrings;
import mobi.oneway.sdk.util.BrowserLauncher;
import mobi.oneway.sdk.util.DownloadRequests;
import mobi.oneway.sdk.util.Logger;
import mobi.oneway.sdk.util.SystemServices;
import mobi.oneway.sdk.util.ThreadHelper;
import mobi.oneway.sdk.views.PopupWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLauncher {

    /**
     * Set by setAppStoreId or openAppFromJson and handed to each PopupWebView when its runnable
     * runs, so a value set before that run is the one the popup receives.
     */
    private static String appStoreId = "";

    /**
     * True for openPopup and false for openWebView; showPopupWebView copies it before posting, so
     * each popup keeps the mode of the call that requested it.
     */
    private static boolean popupMode = false;

    /**
     * Returns true in three cases: the URL is already tracked (only a toast is shown),
     * DownloadManager accepted the request, or a browser was opened for it. Returns false for an
     * empty URL or when both routes fail. Any throwable, including one from building the request,
     * is caught and yields false.
     */
    public static boolean startDownload(String url, String downloadTitle, String downloadDesc,
                                        String apkName, String sessionId, String campaignId){
        Logger.debug("startDownload: url="+url);
        if(TextUtils.isEmpty(url)){
            return false;
        }

        boolean success = false;
        try {
            //检测是否正在下载
            if (isDownloading(url)) {
                Toast.makeText(AppContext.getContext(), SdkStrings.get().alreadyDownloadingTip, Toast.LENGTH_SHORT).show();
                return true;
            }

            //尝试下载方式1(download manager)
            DownloadManager.Request req = DownloadRequests.build(url, downloadTitle, downloadDesc, apkName);
            // The browser route runs only when enqueueDownload returns false. That happens only if
            // getting the service or enqueueing throws; failures after a successful enqueue still
            // count as success.
            if (enqueueDownload(req, url, sessionId, campaignId)) {
                success = true;
            } else if (downloadWithBrowser(url)){ //下载方式2，使用外部浏览器下载
                success = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Linear scan of the recorded sessions comparing the stored url; an empty map gives false.
     * Entries are removed only when their completion broadcast is handled, so a URL counts as
     * downloading until then.
     */
    private static boolean isDownloading(String url){
        Set<Map.Entry<Long, HashMap<String, String>>> items = downloadSessions.entrySet();
        for(Map.Entry<Long, HashMap<String, String>> item: items){
            if(url.equals(item.getValue().get("url"))){
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a JSON value onto a typed extra. Only String, Integer, Double and Boolean are accepted.
     * Anything else, such as a Long parsed from a large JSON number, a nested object or
     * JSONObject.NULL, is logged and returns false.
     */
    private static boolean putLaunchExtra(Intent intent, String key, Object value){
        if(value instanceof String){
            intent.putExtra(key, (String)value);
        } else if(value instanceof Integer){
            intent.putExtra(key, ((Integer)value).intValue());
        } else if(value instanceof Double){
            intent.putExtra(key, ((Double)value).doubleValue());
        } else if(value instanceof Boolean){
            intent.putExtra(key, ((Boolean)value).booleanValue());
        } else{
            Logger.warn("Unable to parse launch intent extra " + key);
            return false;
        }
        return true;
    }

    /**
     * A null or empty array is a no-op success. Any exception while reading stops the loop, keeps
     * the categories already added on the intent, and returns false.
     */
    private static boolean addCategories(Intent intent, JSONArray categories){
        if(categories == null || categories.length() == 0) return true;
        try {
            for(int i=0; i<categories.length(); i++) {
                intent.addCategory(categories.getString(i));
            }
        } catch (Exception e) {
            Logger.logError("Couldn't parse categories for intent", e);
            return false;
        }
        return true;
    }

    /**
     * Each element must be an object with key and value. For example, [{key:a, value:1}] adds an
     * int extra a=1. The first missing field or unsupported value returns false, leaving earlier
     * extras on the intent; a null array succeeds.
     */
    private static boolean addExtras(Intent intent, JSONArray extras){
        if(extras == null) return true;
        try {
            for (int i = 0; i < extras.length(); i++) {
                JSONObject jsonExtra = extras.getJSONObject(i);
                String key = jsonExtra.getString("key");
                Object value = jsonExtra.get("value");
                if(!putLaunchExtra(intent, key, value)) return false;
            }
        }
        catch (Exception e) {
            Logger.logError("Couldn't parse extras", e);
            return false;
        }
        return true;
    }

    /**
     * Hands the downloaded file to the system installer as an APK view intent in its own task. If
     * no activity is available, the prompt is skipped without any report.
     */
    private static void installApk(Uri uri){
        Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(
                uri, "application/vnd.android.package-archive");
        promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Activity activity = getTopActivity();
        Logger.debug("prompt Install StartingActivity: " + activity);
        if(activity != null) {
            activity.startActivity(promptInstall);
        }
    }

    /**
     * Maps each DownloadManager id to its sessionId, campaignId and url. Filled by
     * enqueueDownload, scanned by isDownloading, and cleared one id at a time by
     * onDownloadComplete.
     */
    private static final HashMap<Long, HashMap<String, String>> downloadSessions = new HashMap<Long, HashMap<String, String>>();

    /**
     * 使用系统的下载器下载应用.
     *
     * @param request 下载请求.
     * @param url 下载URL地址.
     * @param sessionId 会话ID.
     * @param campaignId 活动ID.
     * @return 是否成功提交下载请求，提交失败的话意味着无法以此方式下载。
     */
    private static boolean enqueueDownload(DownloadManager.Request request, String url, String sessionId, String campaignId){
        // Only a throwable from getting the service or enqueueing returns false here, and that
        // false is what lets startDownload fall back to the browser.
        long id;
        try {
            DownloadManager downloadManager = (DownloadManager)SystemServices.get(Context.DOWNLOAD_SERVICE);
            id = downloadManager.enqueue(request);
        }
        catch (Throwable e){
            e.printStackTrace();
            return false;
        }

        try {
            Toast.makeText(AppContext.getContext(), SdkStrings.get().downloadingTip, Toast.LENGTH_SHORT).show();

            //记录下载任务
            HashMap<String, String> downloadSession = new HashMap<>();
            downloadSession.put("sessionId", sessionId);
            downloadSession.put("campaignId", campaignId);
            downloadSession.put("url", url);
            // Recording the session before the receiver is registered means a broadcast for this
            // id finds its sessionId and campaignId.
            downloadSessions.put(id, downloadSession);

            EventDispatcher.getInstance().report(ChannelType.BUFFER, AppEvent.DOWNLOAD_APK_START, sessionId, campaignId);

            //注册Broadcast
            if(!receiverRegistered){
                // One receiver on the application context serves all downloads. The flag prevents
                // registering it twice and is cleared by unregisterReceiver.
                AppContext.getContext().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                receiverRegistered = true;
            }

            // Without an activity the downloads screen is not shown, but the queued download
            // continues.
            Activity activity = getTopActivity();
            if(activity == null) {
                Logger.info("downloadWithDownloadManager: activity is null.");
                return true;
            }

            //打开下载界面
            Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            activity.startActivity(intent);
        }
        catch (Throwable e){
            // 下载任务已提交，仍视为成功
            e.printStackTrace();
            return true;
        }
        return true;
    }

    //下载方式2：使用第三方浏览器
    private static boolean downloadWithBrowser(String url) {
        Logger.debug("try download apk with browser.");
        // Returns false only when there is no activity; BrowserLauncher's own outcome is not
        // checked, so true means a launch was attempted.
        Activity activity = getTopActivity();
        if(activity == null) {
            Logger.warn("error on startDownload: activity is null.");
            return false;
        }
        BrowserLauncher.open(activity, url);
        return true;
    }

    /**
     * Opens the URL with a generic VIEW intent. Returns false when no activity exists or when
     * parsing or starting throws, for example ActivityNotFoundException when no app handles the
     * scheme. tryOpenUrls relies on this false to move to the next URL.
     */
    private static boolean openUrlInActivity(String url){
        try {
            Uri uri = Uri.parse(url);
            Intent intent  = new Intent(Intent.ACTION_VIEW, uri);
            Activity activity = getTopActivity();
            if(activity != null) {
                activity.startActivity(intent);
                return true;
            }
            else {
                return false;
            }
        }
        catch (Exception e){
            return false;
        }


    }


    /**
     * popupMode is copied now, but the top activity and appStoreId are read only when the posted
     * runnable runs. Exceptions thrown inside that runnable do not reach openPopup or openWebView.
     */
    private static void showPopupWebView(final String url, final Intent intent){
        Logger.debug("showPopupWebView: " + url);
        final boolean popup = popupMode;
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getTopActivity();
                PopupWebView popupWebView = new PopupWebView(activity, url, popup,appStoreId, intent);
                popupWebView.show();
            }
        });
    }

    /**
     * Prefers the activity from ActivityTracker and falls back to AppContext's activity; returns
     * null when neither is known.
     */
    private static Activity getTopActivity(){
        Activity topActivity;
        if(ActivityTracker.getCurrentActivity() != null) {
            topActivity = ActivityTracker.getCurrentActivity();
        }
        else {
            topActivity = AppContext.getActivity();
        }
        return topActivity;
    }

    private static boolean receiverRegistered = false;
    /**
     * Wraps onDownloadComplete so a throwable from querying or installing is logged instead of
     * escaping onReceive.
     */
    private final static BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try{
                onDownloadComplete(context, intent);
            }
            catch (Throwable e){
                Logger.logError("exception on download receiver.", new Exception(e));
            }
        }
    };

    /**
     * Does nothing unless registered; the next enqueueDownload registers again. While
     * unregistered, downloads still in downloadSessions get no completion handling.
     */
    public static void unregisterReceiver(){
        if(receiverRegistered) {
            AppContext.getContext().unregisterReceiver(downloadReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Looks up and removes the session for the broadcast id. Broadcasts for downloads not started
     * here, or already handled, find no session and are ignored.
     */
    private static void onDownloadComplete(Context context, Intent intent) {
        Logger.debug("on action_download_complete.");
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

        HashMap<String, String> downloadSession = downloadSessions.remove(downloadId);
        if(downloadSession != null) {
            String sessionId = downloadSession.get("sessionId");
            String campaignId = downloadSession.get("campaignId");

            DownloadManager manager = (DownloadManager)SystemServices.get(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = manager.query(query);
            // Statuses other than successful or failed produce no event, and because the session
            // is already removed, that id is not looked at again.
            if (c.moveToFirst()) {
                int downloadStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                //下载是否完成
                if (DownloadManager.STATUS_SUCCESSFUL == downloadStatus) {
                    EventDispatcher.getInstance().report(ChannelType.BUFFER, AppEvent.DOWNLOAD_APK_FINISH, sessionId, campaignId);
                    Logger.debug("DOWNLOAD_APK_FINISH");
                    //获取下载文件信息
                    String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                    // COLUMN_LOCAL_URI 通常已带有scheme
                    if (filePath != null && filePath.contains("://")) {
                        installApk(Uri.parse(filePath));
                    } else {
                        installApk(Uri.parse("file://" + filePath));
                    }
                } else if (DownloadManager.STATUS_FAILED == downloadStatus) {
                    Logger.warn("DOWNLOAD_APK_FAIL");
                    // COLUMN_REASON holds DownloadManager's error code, passed unchanged as the
                    // extra event argument.
                    int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
                    int reason = c.getInt(columnReason);
                    EventDispatcher.getInstance().report(ChannelType.BUFFER, AppEvent.DOWNLOAD_APK_ERROR, sessionId, campaignId, reason);
                }
            }
            // Closed whether or not a row was found.
            c.close();
        }
    }

    public static String getAppStoreId() {
        return appStoreId;
    }

    /**
     * openAppFromJson also overwrites this value.
     */
    public static void setAppStoreId(String appStoreId) {
        AppLauncher.appStoreId = appStoreId;
    }

    //bridge api
    @BridgeMethod
    public static boolean openPopup(String url) {
        // True means the popup was scheduled. Failures while building or showing it happen later
        // in the posted runnable and are not reflected here.
        boolean success = true;
        Intent intent = new Intent();
        try {
            popupMode = true;
            showPopupWebView(url, intent);
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    //bridge api
    @BridgeMethod
    public static boolean launchApp(String packageName, String action, String cat) {
        // A null or empty package name fails before PackageManager is touched.
        if (packageName == null || packageName.length() < 1) {
            return false;
        }

        PackageManager pm = AppContext.getContext().getPackageManager();

        try {
			/*获取启动activity的intent*/
            pm.getLaunchIntentForPackage(packageName);
            // Throws NameNotFoundException for a package that is not installed, which is caught
            // below as false.
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.setPackage(pi.packageName);
            // Queries ACTION_MAIN activities limited to the package, with no category filter, and
            // takes the first match in PackageManager's order; no match returns false.
            List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
            Iterator<ResolveInfo> iterator = apps.iterator();
            ResolveInfo ri = iterator.hasNext() ? iterator.next() : null;
            if (ri == null) return false;

            /*获取要跳转的程序的包名*/
            String targetPackageName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;
            /*存放启动activity的intent*/
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(targetPackageName, className));
            // The length test ignores null and one-character values. A given action replaces
            // ACTION_MAIN, but the explicit component still picks the target activity.
            if (action != null && action.length() > 1) {
                intent.setAction(action);
            }
            if (cat != null && cat.length() > 1) {
                intent.addCategory(cat);
            }
            Activity activity = getTopActivity();
            if (activity == null) {
                return false;
            }
            activity.startActivity(intent);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 开启应用内浏览器.
     * @param url 浏览的网页.
     * @return 执行是否成功。
     */
    @BridgeMethod
    public static boolean openWebView(String url) {
        // Same path as openPopup except popupMode is cleared, so the PopupWebView receives
        // popup=false.
        boolean success = true;
        Intent intent = new Intent();
        try {
            popupMode = false;
            showPopupWebView(url, intent);
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * 尝试依次打开URL列表的链接. 首个URL打开失败，尝试下一个URL. 全部失败返回false.
     *
     * @param urls URL地址列表
     * @return true if at least one URL is opened successfully.
     */
    @BridgeMethod
    public static boolean tryOpenUrls(JSONArray urls) {
        // Tries URLs in array order and stops at the first that opens; an empty array gives false.
        // A null element fails inside openUrlInActivity and the next URL is tried. A non-string
        // element makes the cast throw, which ends the whole call with false.
        try {
            for (int i = 0; i < urls.length(); i++) {
                String url = (String)urls.opt(i);

                if (openUrlInActivity(url)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Accepts and discards its argument, so a bridge call to it succeeds with no effect.
     */
    @BridgeMethod
    public static void ignore(JSONObject argsJson){
        //do nothing
    }

    @BridgeMethod
    public static boolean openAppFromJson(JSONObject argsJson){
        // Both uri and appStoreId are required; a missing one returns false. appStoreId is stored
        // before openPopup, so the posted popup picks it up.
        try {
            String uri = argsJson.getString("uri");
            appStoreId = argsJson.getString("appStoreId");
            return openPopup(uri);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @BridgeMethod
    public static boolean startDownloadFromJson(JSONObject argsJson){
        // Absent fields get defaults. Title and file name become Game_ followed by the current
        // millis (the file name adds .apk), read by two separate calls, and confirmation defaults
        // to on.
        final String sessionId = argsJson.optString("sessionId", "");
        final String campaignId = argsJson.optString("campaignId", "");
        String caseName = argsJson.optString("caseName", "此应用");
        final String apkUrl = argsJson.optString("apkUrl", "");
        final String downloadTitle = argsJson.optString("downloadTitle", "Game_"+System.currentTimeMillis());
        final String downloadDesc = argsJson.optString("downloadDesc", "");
        final String apkFileName = argsJson.optString("apkFileName", "Game_"+System.currentTimeMillis()+".apk");
        final boolean isNeedConfirm = argsJson.optBoolean("isNeedConfirm", true);
        Activity activity = getTopActivity();
        //开始下载
        if(isNeedConfirm && activity != null){
            try{
                //弹出对话框
                new AlertDialog.Builder(activity)
                        .setTitle("确认")
                        .setMessage("确定下载 " + caseName + "?")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                startDownload(apkUrl, downloadTitle, downloadDesc, apkFileName, sessionId, campaignId);
                            }
                        }).setNegativeButton("否", null).show();
            }catch (Throwable e){
                Logger.logError("error on launchDownloader", new Exception(e));
                return false;
            }
            return true;
        }else {
            return startDownload(apkUrl, downloadTitle, downloadDesc, apkFileName, sessionId, campaignId);
        }
    }

}
