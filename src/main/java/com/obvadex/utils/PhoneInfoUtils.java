/*
 * Static helpers that read device facts as strings: the Android release, manufacturer and model
 * joined by a space, and the screen size as width by height in pixels.
 */
package com.obvadex.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class PhoneInfoUtils {
    public static String getRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneModel(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDisplay(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a screen 1080 pixels wide and 2340 high gives "1080x2340".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
