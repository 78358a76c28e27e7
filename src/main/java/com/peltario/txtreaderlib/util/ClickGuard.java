/*
 * Compares the elapsed-realtime clock with one static time shared by every caller.
 */
package com.peltario.txtreaderlib.util;

/**
 * Tells a second click that follows the first within half a second, so it can be ignored.
 */
public class ClickGuard {

    private static final long INTERVAL_MS = 500;
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long now = android.os.SystemClock.elapsedRealtime();
        // Only an accepted click moves lastClickTime, so clicks at t, t+300 and t+600 ms give
        // false, true, false.
        boolean fast = now - lastClickTime < INTERVAL_MS;
        if (!fast) {
            lastClickTime = now;
        }
        return fast;
    }
}
