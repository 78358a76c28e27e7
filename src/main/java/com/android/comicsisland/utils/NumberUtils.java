/*
 * Every reader trims the text, treats null as empty text, and returns a default instead of
 * throwing. The int, float and seconds readers all go through toLong or parseDouble, and the count
 * formatters all end in the long formatCount. So a change to those two readers, or to that one
 * formatter, changes every alias at once.
 */
package com.android.comicsisland.utils;

import java.util.Locale;

/**
 * Lenient number reads of server texts (unreadable text gives the default or 0) and count/decimal
 * formatting.
 */
public class NumberUtils {

    private static String clean(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * Tries an exact long first so large whole numbers keep full precision; only on failure does
     * it fall back to a double. For example " 42 " gives 42, "12.7" gives 12, "1e3" gives 1000,
     * and null or "abc" gives defaultValue.
     */
    public static long toLong(String text, long defaultValue) {
        try {
            return Long.parseLong(clean(text));
        } catch (NumberFormatException e) {
            try {
                // The cast truncates toward zero, so "-3.9" gives -3. "NaN" parses as a double and
                // casts to 0, and huge values saturate at Long.MAX_VALUE or Long.MIN_VALUE.
                return (long) Double.parseDouble(clean(text));
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    public static int parseInt(String text, int defaultValue) {
        // The long is cast, so a value beyond int range keeps only its low 32 bits instead of
        // clamping.
        return (int) toLong(text, defaultValue);
    }

    public static int parseInt(String text) {
        return parseInt(text, 0);
    }

    public static int toInt(String text) {
        return parseInt(text, 0);
    }

    public static int toInt(String text, int defaultValue) {
        return parseInt(text, defaultValue);
    }

    public static long parseSeconds(String text) {
        return toLong(text, 0);
    }

    public static double parseDouble(String text) {
        try {
            return Double.parseDouble(clean(text));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A chapter number such as "12" or "12.5". */
    public static double parseNumber(String text) {
        return parseDouble(text);
    }

    public static float parseFloat(String text) {
        return (float) parseDouble(text);
    }

    public static float toFloat(String text) {
        return parseFloat(text);
    }

    /** The number at the start of a size text such as "3.5M" or "120 KB". */
    public static double parseSize(String text) {
        String t = clean(text);
        // Scans the longest prefix made only of digits and dots: "3.5M" gives "3.5" and 3.5, "120
        // KB" gives "120". A prefix such as "1.2.3" or an empty one (e.g. "M3" or a leading minus
        // sign) fails in parseDouble and gives 0.
        int end = 0;
        while (end < t.length() && (Character.isDigit(t.charAt(end)) || t.charAt(end) == '.')) {
            end++;
        }
        return parseDouble(t.substring(0, end));
    }

    /** The value with the given number of decimals. */
    public static String format(double value, int decimals) {
        // Locale.US keeps '.' as the decimal separator on any device locale, e.g. format(3.14159,
        // 2) gives "3.14" and format(2.5, 0) gives "3".
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    public static String formatDecimal(double value, int decimals) {
        return format(value, decimals);
    }

    /** A count for display (see commonlib NumberFormatUtils.formatCount). */
    public static String formatCount(long count) {
        return NumberFormatUtils.formatCount(count);
    }

    public static String formatCount(String count) {
        return formatCount(toLong(count, 0));
    }

    public static String formatNumber(String count) {
        return formatCount(count);
    }

    public static String formatNumber(long count) {
        return formatCount(count);
    }

    public static String formatCountText(String count) {
        return formatCount(count);
    }

    public static String formatContentCount(String count) {
        return formatCount(count);
    }

    public static String formatContentCount(long count) {
        return formatCount(count);
    }
}
