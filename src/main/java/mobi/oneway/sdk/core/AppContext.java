package mobi.oneway.sdk.core;

import android.app.Activity;
import android.content.Context;

/**
 * What the app handed to OnewaySdk.init (its context, activity, product id) and what the ad server's
 * config says of the product (app key, channel).
 */
public class AppContext {
    private static Context context;
    private static Activity activity;
    private static String appId;
    private static String appKey;
    private static String channel;

    public static void init(Activity activity, String productId) {
        // The application context is kept as well, since it outlives the activity.
        AppContext.context = activity.getApplicationContext();
        AppContext.activity = activity;
        AppContext.appId = productId;
    }

    /**
     * Stays null until the ad server's config arrives.
     */
    public static void setProduct(String appKey, String channel) {
        AppContext.appKey = appKey;
        AppContext.channel = channel;
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getSdkChannel() {
        // A fixed value, the same on every call.
        return "android";
    }
}
