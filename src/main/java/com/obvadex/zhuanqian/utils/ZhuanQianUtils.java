/*
 * Static helpers used across the app. They list installed package names and hash files and strings
 * with MD5 into lower-case hex. They build the text a request sign is made from and keep a device
 * id in the myinfo preferences. They report memory, storage and CPU figures and the current time
 * as text, and they check or open usage-access settings. Several helpers reach the application
 * through GlobalApplication.getInstance(), so they need the application to have been created
 * first.
 */
package com.obvadex.zhuanqian.utils;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.obvadex.zhuanqian.global.GlobalApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ZhuanQianUtils {

    /**
     * Package names of the apps installed on the device.
     */
    public static List<String> scanLocalInstallAppList(PackageManager packageManager) {
        List<String> names = new ArrayList<String>();
        // Flags 0 asks only for basic package info; the names keep the order the package manager
        // returns.
        for (PackageInfo info : packageManager.getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    /**
     * MD5 of the whole file as 32 lower-case hex digits; null when it cannot be read.
     */
    public static String getFileMD5(File file) {
        // Reads in 8 KB chunks so a large file is never held in memory whole; any exception,
        // including a missing file, gives null.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // toHex writes two digits per byte, so the 16-byte digest always becomes 32
            // characters.
            return toHex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text a request's sign is made from: its sorted query string salted with its time.
     */
    public static String getEncryptStr(String params, String time) {
        // Example: params "a=1&b=2" and time "1700" give "a=1&b=2&key=1700", which encrypt then
        // hashes.
        return params + "&key=" + time;
    }

    /**
     * MD5 of the text as 32 lower-case hex digits.
     */
    public static String encrypt(String str) {
        try {
            // Hashing the UTF-8 bytes gives the same result whatever the default charset; any
            // exception is rethrown unchecked.
            return toHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns negative bytes into 0 to 255, so the byte -1 prints as "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The device's id (ANDROID_ID, or a random one where it has none), kept under "DeviceID".
     */
    public static String getDeviceID(Context context) {
        String deviceId = (String) SPUtils.getInstance().get(SharedType.EM_MYINFO, "DeviceID", "");
        // Only when no id is stored yet is one looked up and saved; after that the stored id is
        // returned unchanged.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceId)) {
                // The random fallback is saved below, so later calls return the same UUID.
                deviceId = UUID.randomUUID().toString();
            }
            SPUtils.getInstance().put(SharedType.EM_MYINFO, "DeviceID", deviceId);
        }
        return deviceId;
    }

    public static String getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Formatter turns the byte count into a size with units for the current locale.
        return Formatter.formatFileSize(context, info.availMem);
    }

    public static String getTotalInternalStorgeSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Total blocks times block size in long arithmetic, so storage above 2 GB does not
        // overflow.
        return Formatter.formatFileSize(GlobalApplication.getInstance(), stat.getBlockCountLong() * stat.getBlockSizeLong());
    }

    public static String getCpuInfo() {
        // Returns the hardware name from Build, not details read from the CPU.
        return Build.HARDWARE;
    }

    public static int getCpuNum() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getCurDate() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * Whether the user has given this app usage access (needed for the foreground-time check).
     */
    public static boolean checkUsageAccessPermission() {
        Context context = GlobalApplication.getInstance();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing; any mode other than MODE_ALLOWED,
        // MODE_DEFAULT included, counts as not granted.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static void openUsageAccessPermission() {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // NEW_TASK is needed because the application object, not an activity, starts the settings
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalApplication.getInstance().startActivity(intent);
    }
}
