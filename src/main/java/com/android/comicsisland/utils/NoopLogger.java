package com.android.comicsisland.utils;

import android.content.Context;

/**
 * No-operation log manager
 * All methods do nothing
 */
public class NoopLogger {

    public static void logInfo(Context context, String message) {
        // empty operation
    }

    public static void logDebug(Context context, String message) {
        // empty operation
    }

    public static void logWarning(Context context, String message) {
        // empty operation
    }
}
