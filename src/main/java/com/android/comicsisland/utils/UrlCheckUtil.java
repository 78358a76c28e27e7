/*
 * Classifies URLs by prefix checks, and maps hosts only through DomainManager, with the input URL
 * as the fallback.
 */
package com.android.comicsisland.utils;

import android.text.TextUtils;

/**
 * Kinds of page image URLs: local files are used as they are, network URLs go through the
 * DomainManager's host mapping.
 */
public class UrlCheckUtil {

    public static boolean isLocalUrl(String url) {
        return url != null && (url.startsWith("file://") || url.startsWith("/"));
    }

    /** Whether the URL is used as given (empty, local, or not http). */
    public static boolean isDirectUrl(String url) {
        return TextUtils.isEmpty(url) || isLocalUrl(url) || !url.startsWith("http");
    }

    /** The URL on the host DomainManager picks, or the URL itself. */
    public static String convertUrl(String url) {
        String resolved = null;
        try {
            resolved = DomainManager.resolveUrlWithDefault(url);
        } catch (Exception ignored) {
        }
        // Any exception or a null answer from DomainManager yields the input URL, so the result is
        // null only when the input was null.
        return resolved == null ? url : resolved;
    }
}
