package com.obvadex.zhuanqian.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import com.obvadex.zhuanqian.global.GlobalApplication;

import java.io.File;

public class CommonUtils {

    /**
     * Opens the system installer for the APK file.
     */
    public static void installApk(File file) {
        // The installer reads the file by its file:// address.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // The empty VM policy stays in force for the whole process after this returns.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the application context starts it, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        GlobalApplication.getInstance().startActivity(intent);
    }

    /**
     * Launches the installed app; false when it has no launcher activity.
     */
    public static boolean startApp(String pkgName) {
        Intent intent = GlobalApplication.getInstance().getPackageManager().getLaunchIntentForPackage(pkgName);
        // Also null when the package is not installed.
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalApplication.getInstance().startActivity(intent);
        return true;
    }
}
