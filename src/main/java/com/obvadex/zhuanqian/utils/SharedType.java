/*
 * Each constant pairs a SharedPreferences file name with the mode it is opened in, read through
 * getKey and getMode.
 */
package com.obvadex.zhuanqian.utils;

import android.content.Context;

/**
 * The SharedPreferences files the app keeps.
 */
public enum SharedType {
    /**
     * The "myinfo" file, private to this app; ZhuanQianUtils.getDeviceID keeps the device id here.
     */
    EM_MYINFO("myinfo", Context.MODE_PRIVATE);

    private final String key;
    private final int mode;

    SharedType(String key, int mode) {
        this.key = key;
        this.mode = mode;
    }

    public String getKey() {
        return key;
    }

    public int getMode() {
        return mode;
    }
}
