/*
 * Maps the extra names onto the inherited levels: log and logDebug go to debug, logEvent to info,
 * and e to error.
 */
package com.android.comicsisland.utils;

/**
 * The app's debug log: the levels of commonlib's LogUtils2 (silent in this build) under the
 * further names the screens call.
 */
public class LogUtils2 extends com.peltario.comic.commonlib.util.LogUtils2 {

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logEvent(String tag, String msg) {
        info(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
