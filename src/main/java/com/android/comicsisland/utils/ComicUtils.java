/*
 * Answers whether a whole comic is readable by inverting UserStateUtil.isUnlockRequired for that
 * comic id.
 */
package com.android.comicsisland.utils;

import android.content.Context;

/**
 * Comic-wide checks.
 */
public class ComicUtils {

    /** Whether the user may read the whole comic without unlocking (see UserStateUtil). */
    public static boolean isComicUnlocked(Context context, String comicId) {
        return !UserStateUtil.isUnlockRequired(context, comicId);
    }
}
