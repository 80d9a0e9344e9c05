/*
 * Logging wrappers that pass messages to android.util.Log only in debug builds; the flag is fixed
 * from BuildConfig.DEBUG.
 */
package com.obvadex.zhuanqian.utils;

import android.util.Log;

import com.obvadex.zhuanqian.BuildConfig;

public class LogUtil {
    private static final boolean isLogEnable = BuildConfig.DEBUG;

    public static boolean getIsLogEnable() {
        return isLogEnable;
    }

    public static void d(String tag, String msg) {
        if (isLogEnable) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isLogEnable) Log.e(tag, msg);
    }

    public static void i(Object tag, String msg) {
        // A String tag is used as it is, and any other object gives its class's simple name; a
        // null tag throws NullPointerException.
        if (isLogEnable) Log.i(tag instanceof String ? (String) tag : tag.getClass().getSimpleName(), msg);
    }
}
