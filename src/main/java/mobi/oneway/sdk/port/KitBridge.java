/*
 * Bridge entry points for page lifecycle, logging and text encoding. loadComplete marks the page
 * loaded, refreshes the stored user agent on a posted runnable and returns app and device fields;
 * initComplete marks the SDK initialized and then runs Initializer. The other methods forward to
 * Logger, SdkProperties, AdManager and the codec and cipher helpers. The encoding helpers return a
 * string in place of throwing.
 */
package mobi.oneway.sdk.port;

import android.webkit.WebView;

import java.io.UnsupportedEncodingException;

import mobi.oneway.sdk.OnewaySdk;
import mobi.oneway.sdk.ad.AdManager;
import mobi.oneway.sdk.bridge.BridgeMethod;
import mobi.oneway.sdk.bridge.EventDispatcher;
import mobi.oneway.sdk.core.AppContext;
import mobi.oneway.sdk.core.DeviceInfo;
import mobi.oneway.sdk.core.Initializer;
import mobi.oneway.sdk.core.SdkProperties;
import mobi.oneway.sdk.util.CipherUtil;
import mobi.oneway.sdk.util.DataDecoder;
import mobi.oneway.sdk.util.Logger;
import mobi.oneway.sdk.util.TextEncoder;
import mobi.oneway.sdk.util.ThreadHelper;
import mobi.oneway.sdk.util.UrlCodec;

/**
 * the external API to use native libs.
 *
 */
public class KitBridge {
    /**
     * WebView加载完成方法.
     *
     * @return 应用与设备信息数组.
     */
    @BridgeMethod
    public static Object[] loadComplete(){
        Logger.debug("kit loadComplete");

        final EventDispatcher dispatcher = EventDispatcher.getInstance();

        //空检查
        if(dispatcher == null) {
            // With no dispatcher this returns an empty array and skips setPageLoaded and the user
            // agent update.
            return new Object[0];
        }

        dispatcher.setPageLoaded(true);
        //更新user-agent
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                WebView webView =dispatcher.getWebView();
                if(webView != null) {
                    EventDispatcher.userAgent = webView.getSettings().getUserAgentString();
                }
            }
        });

        DeviceInfo deviceInfo = dispatcher.getDeviceInfo();

        // Ten values in fixed order: app id, app key, channel, the fixed number 211, SDK version,
        // SDK channel, then device id, language, country and timezone.
        return new Object[] {
            AppContext.getAppId(),
            AppContext.getAppKey(),
            AppContext.getChannel(),
            211,
            OnewaySdk.getVersion(),
            AppContext.getSdkChannel(),
            deviceInfo.getDeviceId(),
            deviceInfo.getLanguage(),
            deviceInfo.getCountry(),
            deviceInfo.getTimezone()
        };
    }

    /**
     * WebView初始化完成方法.
     */
    @BridgeMethod
    public static void initComplete(){
        Logger.debug("kit initComplete");
        //更新初始化状态为true
        SdkProperties.setInitialized(true);
        EventDispatcher.getInstance().setInitialized(true);
        Initializer.init();
    }

    /**
     * 使用SDK层的logging模块，输出log到控制台.
     * @param sdkLog 输出的日志内容。
     */
    @BridgeMethod
    public static void logInfo(String sdkLog) {
        Logger.info(sdkLog);
    }

    @BridgeMethod
    public static void logWarning(String sdkLog) {
        Logger.warn(sdkLog);
    }

    @BridgeMethod
    public static void logError(String sdkLog) {
        Logger.logError(sdkLog);
    }

    @BridgeMethod
    public static boolean isDebugEnabled(){
        return Logger.isDebugEnabled();
    }

    @BridgeMethod
    public static void setDebug(Boolean isDebug){
        Logger.setDebug(isDebug);
    }

    @BridgeMethod
    public static void setLogLevel(Integer logLevel){
        SdkProperties.setLogLevel(logLevel);
    }

    @BridgeMethod
    public static void clearCache() {
        AdManager.clearCache();
    }

    /*****************************************************/

    //common log
    @BridgeMethod
    public static void logDebug(String debugMessage) {
        Logger.debug(debugMessage);
    }


    @BridgeMethod
    public static String encryptText(String text, String key){
        //加密方式
        String result;
        try {
            // Encodes the single concatenated string text+key. On an encoding error, the exception
            // text is returned as the result.
            result = TextEncoder.encode(text + key);
        } catch (UnsupportedEncodingException e) {
            Logger.logError("Exception on em.", e);
            result = e.toString();
        }
        return result;
    }

    @BridgeMethod
    public static String decodeText(String text){
        return UrlCodec.decode(text);
    }

    @BridgeMethod
    public static String encodeText(String text){
        String result;
        try {
            result = UrlCodec.encode(text);
        } catch (UnsupportedEncodingException e) {
            Logger.logError("Exception on eb.", e);
            result = e.toString();
        }
        return result;
    }

    //解密
    @BridgeMethod
    public static String decodeData(String data) {
        String result;
        try {
            // Any throwable becomes its toString as the returned value, so an error comes back as
            // an ordinary string.
            result = DataDecoder.decode(data);
        }
        catch (Throwable e){
            result = e.toString();
        }
        return result;
    }

    @BridgeMethod
    public static String encryptWithKey(String data, String encKey, String algorithm) {
        String result = "error";
        try {
            // CipherUtil.encrypt receives algorithm before key, while decrypt below receives key
            // before algorithm. On any exception the literal string error is returned.
            result = CipherUtil.encrypt(data, algorithm, encKey);

        }catch (Exception e){
            Logger.logError("Exception on ea.", e);
        }
        return result;
    }

    @BridgeMethod
    public  static String decryptWithKey(String data, String encKey, String algorithm){
        String result = "error";
        try {
            // Mirrors encryptWithKey: failures are logged and the string error is returned.
            result = CipherUtil.decrypt(data, encKey, algorithm);
        }catch (Exception e){
            Logger.logError("Exception on da.", e);
        }
        return result;
    }

}
