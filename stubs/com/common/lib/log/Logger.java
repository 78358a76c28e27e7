// Stand-in for the private logging helper com.common.lib.log.Logger: writes to the Android log.
package com.common.lib.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "Logger";

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
