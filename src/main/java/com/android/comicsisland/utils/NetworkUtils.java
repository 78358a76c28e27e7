/*
 * Extends commonlib's NetworkUtils. shouldPromptOnMobile is true for any connected network that is
 * not Wi-Fi, so Ethernet counts as well.
 */
package com.android.comicsisland.utils;

import android.content.Context;

/**
 * commonlib's NetworkUtils under this package, plus the download prompt check.
 */
public class NetworkUtils extends com.peltario.comic.commonlib.util.NetworkUtils {

    /** Whether a download should first ask: the connection is mobile data, not Wi-Fi. */
    public static boolean shouldPromptOnMobile(Context context) {
        return NetworkSettingsUtils.isNetworkAvailable(context) && !NetworkSettingsUtils.isWifi(context);
    }
}
