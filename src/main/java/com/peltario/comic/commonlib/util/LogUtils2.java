/*
 * Leveled logging wrappers that send every message through android.util.Log under one fixed tag,
 * with the caller's tag prefixed to the message. DEBUG_ENABLED is a false compile-time constant,
 * so each method does nothing and never builds its message string.
 */
package com.peltario.comic.commonlib.util;

import android.util.Log;

public class LogUtils2 {
    private static final String TAG = "Comic Debug Log";
    /**
     * This one switch controls all methods at once.
     */
    private static final boolean DEBUG_ENABLED = false;

    public static void verbose(String tag, String msg) {
        if (DEBUG_ENABLED)
            Log.v(TAG, tag + " : " + msg);
    }

    public static void debug(String tag, String msg) {
        if (DEBUG_ENABLED)
            Log.d(TAG, tag + " : " + msg);
    }

    public static void info(String tag, String msg) {
        if (DEBUG_ENABLED)
            Log.i(TAG, tag + " : " + msg);
    }

    public static void warn(String tag, String msg) {
        if (DEBUG_ENABLED)
            Log.w(TAG, tag + " : " + msg);
    }

    public static void error(String tag, String msg) {
        if (DEBUG_ENABLED)
            Log.e(TAG, tag + " : " + msg);
    }

    /**
     * Logs at verbose level and attaches the throwable's stack trace.
     */
    public static void logThrowable(String tag, String msg, Throwable tr) {
        if (DEBUG_ENABLED)
            Log.v(TAG, tag + " : " + msg, tr);
    }

}
