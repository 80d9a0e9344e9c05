/*
 * Collects device facts for the ad page. get() builds a JSON text from a fresh instance, and the
 * device id is read only when DeviceManager reports tracking enabled.
 */
package mobi.oneway.sdk.core;

import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

import mobi.oneway.sdk.device.DeviceManager;

/**
 * The device as the ad page sees it. The device id (ANDROID_ID) is withheld while tracking is off.
 */
public class DeviceInfo {

    public static String get() {
        DeviceInfo info = new DeviceInfo();
        try {
            // JSONObject.put with a null value removes the key, so with tracking off the text has
            // no deviceId field at all.
            return new JSONObject().put("deviceId", info.getDeviceId()).put("model", Build.MODEL)
                    .put("manufacturer", Build.MANUFACTURER).put("osVersion", Build.VERSION.RELEASE)
                    .put("apiLevel", Build.VERSION.SDK_INT).put("language", info.getLanguage())
                    .put("country", info.getCountry()).put("timezone", info.getTimezone()).toString();
        } catch (JSONException e) {
            // put throws only for null names or non-finite numbers, so this line is not reached
            // with these fields.
            throw new IllegalStateException(e);
        }
    }

    public String getDeviceId() {
        if (!DeviceManager.isTrackingEnabled()) {
            return null;
        }
        // Needs AppContext.init to have run, since the context comes from there.
        return Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getLanguage() {
        // Language, country and time zone follow the defaults at the moment of each call.
        return Locale.getDefault().getLanguage();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }
}
