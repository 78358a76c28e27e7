/*
 * The two flags live in static fields shared by the whole process. They are set once with
 * applyFlags and passed along with every screen report from applyCode.
 */
package com.android.comicsisland.utils;

import android.content.Context;

/**
 * Statistics settings and the screen codes the screens report when they open (e.g. 34522 the
 * main tabs). The statistics service is not part of this build: see AppUtils.trackEvent.
 */
public class ResultCodes {

    /**
     * Before applyFlags is called, reports go out with debugMode false and reportErrors true.
     */
    private static boolean debugMode;
    private static boolean reportErrors = true;

    /** Sets whether statistics log verbosely and whether they report crashes. */
    public static void applyFlags(Context context, boolean debug, boolean catchErrors) {
        debugMode = debug;
        reportErrors = catchErrors;
    }

    /** Reports that the screen with this code opened. */
    public static void applyCode(Context context, int screenCode) {
        // Each report reads the flags as they stand at call time, so changing them affects only
        // later reports.
        AppUtils.trackEvent(context, "screen", screenCode, debugMode, reportErrors);
    }
}
