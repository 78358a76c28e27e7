/*
 * Reads the active network through ConnectivityManager and opens the system settings. Every check
 * goes through activeNetwork, which gives null for a null context, a missing service or no default
 * network. The availability aliases all return isNetworkAvailable's answer.
 */
package com.android.comicsisland.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Network state through ConnectivityManager, and the system's network settings screen.
 */
public class NetworkSettingsUtils {

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        // The service is looked up through the application context, whatever context the caller
        // passed.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** Whether some network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network can be active without being connected, for example while it is still
        // connecting, so both conditions are required.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** Whether a network is connected, so that roles and collections may be synchronised. */
    public static boolean isEnabled(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isSyncAllowed(Context context) {
        return isNetworkAvailable(context);
    }

    /** Whether a failed page image may be loaded again now. */
    public static boolean canReload(Context context) {
        return isNetworkAvailable(context);
    }

    /** Whether the connected network is Wi-Fi. */
    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** "wifi", "mobile", another connected type's name, or "none". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Any other connected type, such as Ethernet, gives its type name in lower case;
        // String.valueOf turns a null name into "null" instead of throwing.
        return String.valueOf(info.getTypeName()).toLowerCase();
    }

    /** Opens the system's wireless and network settings. */
    public static void openNetworkSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // A context that is not an Activity has no task to start into, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // When the wireless screen cannot be started, the general settings screen is tried
            // with the same flags; a failure there is not caught.
            context.startActivity(new Intent(Settings.ACTION_SETTINGS)
                    .addFlags(intent.getFlags()));
        }
    }

    public static void openSettings(Context context) {
        openNetworkSettings(context);
    }
}
