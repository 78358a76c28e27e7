// Stand-in for the private logging helper com.base.app.log.Logger: writes to the Android log.
package com.base.app.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "Logger";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
