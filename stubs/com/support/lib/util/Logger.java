// Stand-in for the download library's LogUtils under its plain name (com.support.lib.util.Logger): writes
// to the Android log.
package com.support.lib.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "Logger";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
