/*
 * Supplies one device id under several names: ANDROID_ID when it is usable, else a random id
 * generated once and kept in the device_info preferences, so later calls return the same value.
 * getDeviceInfo combines Build fields, the screen size and that id into one descriptive line.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * The device's id (ANDROID_ID, else a random id kept in preferences) under the names the
 * requests use, and screen/device descriptions.
 */
public class DeviceUtils {

    private static final String PREFS = "device_info";
    private static final String KEY_ID = "device_id";

    public static String getDeviceId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        // Null, empty, or the one fixed value listed here are rejected, and those cases fall
        // through to the stored id.
        if (id != null && id.length() > 0 && !"9774d56d682e549c".equals(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_ID, null);
        // First call only: a UUID without dashes (32 hex characters) is created and saved with
        // apply(), which writes asynchronously. A usable ANDROID_ID that appears later still takes
        // precedence over it.
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }

    public static String getImei(Context context) {
        return getDeviceId(context);
    }

    public static String getMachineId(Context context) {
        return getDeviceId(context);
    }

    public static String getUniqueId(Context context) {
        return getDeviceId(context);
    }

    /** Screen size in pixels as "width*height". */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /** Maker, model, Android version, screen and id on one line. */
    public static String getDeviceInfo(Context context) {
        // Format is "<maker> <model>, Android <release> (<sdk>), <width>*<height>, id <id>";
        // calling it may create the stored id.
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (" + Build.VERSION.SDK_INT + "), " + getScreenSize(context) + ", id " + getDeviceId(context);
    }
}
