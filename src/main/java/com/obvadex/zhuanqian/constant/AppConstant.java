/*
 * Holds app-wide constants: startup timing, a permission request code, the API version, the
 * download directory, the API base URL and the share-target codes. It also has a lookup for the
 * main web page address.
 */
package com.obvadex.zhuanqian.constant;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.obvadex.zhuanqian.global.GlobalApplication;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class AppConstant {
    public static final long APP_STARTTIMER = 5000;
    public static final int REQUEST_READ_PHONE_STATE = 9;

    /**
     * Unlike the constants around them, these two are not final, so other code can reassign them
     * at runtime.
     */
    public static long APP_CHECKDELAY = 5;
    public static long APP_UPDATETIME = 30;

    public static final String API_VERSION = "v2";

    public static final String APP_NAME = "obvadex/zhuanqian";
    /**
     * Computed once when the class loads, from external storage root plus "obvadex/zhuanqian/", and
     * always ends with a separator.
     */
    public static final String APK_DOWNLOADPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_NAME + File.separator;

    //v2 接口
    public static final String APPHOMEURL = "https://api.earnapp.example/";

    /**
     * 获取主页面地址
     */
    public static String getMainWebUrl() {
        String baseUrl = "https://web.earnapp.example/#/home";
        // Any exception while reading the application's metadata is printed and reported to Umeng
        // analytics, and the method still returns the fixed URL. This includes a
        // NullPointerException when the metadata bundle is absent.
        try {
            ApplicationInfo info = GlobalApplication.getInstance().getPackageManager()
                    .getApplicationInfo(GlobalApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            info.metaData.getInt("BASE_WEBURL");
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(GlobalApplication.getInstance(), "获取base地址错误" + e.getMessage());
        }
        return baseUrl;
    }

    //微信分享
    public static final int SHARE_PYQ = 1;
    public static final int SHARE_WX = 2;

    //qq、qq 空间
    public static final int SHARE_QQ = 3;
    public static final int SHARE_QZONE = 4;

    //微博
    public static final int SHARE_WEIBO = 5;
    /**
     * The share-target codes run from 1 to 8 and each is distinct, so any of them can serve as a
     * switch key.
     */
    public static final int Share_QRCODE = 6;
    public static final int Share_N_QRCODE = 7;
    public static final int Share_URL = 8;

}
