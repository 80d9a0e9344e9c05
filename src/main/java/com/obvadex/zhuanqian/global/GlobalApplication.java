package com.obvadex.zhuanqian.global;

import android.app.Application;

public class GlobalApplication extends Application {
    private static GlobalApplication instance;

    /**
     * Set when the user leaves the app, so that CheckAppRunTimeService stops restarting itself.
     */
    public boolean exit;

    /**
     * Null until onCreate has run in this process.
     */
    public static GlobalApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
