/*
 * Adds a text overload to commonlib's count formatting: the text is read leniently as a long
 * (unreadable text gives 0) and handed to the inherited long version.
 */
package com.android.comicsisland.utils;

/**
 * commonlib's NumberFormatUtils under this package, also for counts that arrive as text.
 */
public class NumberFormatUtils extends com.peltario.comic.commonlib.util.NumberFormatUtils {

    /** A count given as text; unreadable text counts as 0. */
    public static String formatCount(String count) {
        return formatCount(NumberUtils.toLong(count, 0));
    }
}
