/*
 * Inherits NetworkUtils and only renames two checks: isNetworkConnected calls isConnected and
 * isWifiConnected calls isWifi.
 */
package com.peltario.txtreaderlib.util;

import android.content.Context;

import com.peltario.comic.commonlib.util.NetworkUtils;

/**
 * Network state under the names the readers use (same checks as NetworkUtils).
 */
public class NetStateUtil extends NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        return isConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }
}
