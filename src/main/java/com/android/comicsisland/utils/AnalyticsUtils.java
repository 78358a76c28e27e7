/*
 * Forwards every value unchanged to AppUtils.trackEvent, so events reach only the debug log.
 */
package com.android.comicsisland.utils;

import android.content.Context;

/**
 * Statistics events (see AppUtils.trackEvent).
 */
public class AnalyticsUtils {

    public static void onEvent(Context context, Object... values) {
        AppUtils.trackEvent(context, values);
    }
}
