/*
 * Keeps one static last-tap time shared by both methods, so a call to either one counts as the
 * previous tap for the other.
 */
package com.android.comicsisland.utils;

/**
 * Ignores a second tap that comes within 500 ms of the previous one.
 */
public class ClickThrottle {

    private static long lastClickTime;

    public static synchronized boolean isRapidClick() {
        long now = System.currentTimeMillis();
        boolean rapid = now - lastClickTime < 500;
        // The time is stored even for a rejected tap, so steady tapping every 300 ms stays
        // blocked.
        lastClickTime = now;
        return rapid;
    }

    public static boolean isFastClick() {
        return isRapidClick();
    }
}
