/*
 * Inherits the channel and CPS lookups and adds a tap guard with its own static timestamp,
 * separate from ClickThrottle's, plus URL-safe Base64 of UTF-8 text.
 */
package com.android.comicsisland.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * ChannelUtil under this name, a guard against double taps and the share token encoding.
 */
public class ChannelUtils extends ChannelUtil {

    private static long lastClickTime;

    /** True when called again within 500 ms of the last call. */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 500;
        // The time is stored on every call, even a rejected one, so taps 400 ms apart keep
        // returning true.
        lastClickTime = now;
        return fast;
    }

    /** The text as URL-safe Base64 (UTF-8), without line breaks. */
    public static String encode(String text) {
        // URL_SAFE writes - and _ instead of + and /, and the = padding is kept.
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
