/*
 * Reads the app's display label and package name from the given context.
 */
package mobi.oneway.sdk.util;

import android.content.Context;

public class AppInfo {
    public static String getAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        // A null label yields null rather than the text "null".
        return label == null ? null : label.toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
