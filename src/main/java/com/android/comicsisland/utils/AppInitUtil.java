/*
 * Sends one event whose values are its name, the channel and the version name, in that order.
 */
package com.android.comicsisland.utils;

import android.content.Context;

/**
 * Start-up work after the splash screen set itself up: reports the app start with its channel
 * and version to the statistics (see AppUtils.trackEvent).
 */
public class AppInitUtil {

    public static void initApp(Context context) {
        AppUtils.trackEvent(context, "app_start", ChannelUtil.getChannel(context), AppUtils.getVersionName(context));
    }
}
