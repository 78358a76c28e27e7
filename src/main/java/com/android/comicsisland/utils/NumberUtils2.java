/*
 * Every reader delegates to NumberUtils, so texts are trimmed and unreadable ones give 0.
 */
package com.android.comicsisland.utils;


/**
 * Prices and ratios: lenient reads of texts, and float-to-int conversions that round (so 0.29f *
 * 100 gives 29, not 28).
 */
public class NumberUtils2 {

    public static float parseFloat(String text) {
        return NumberUtils.parseFloat(text);
    }

    public static float toFloat(String text) {
        return NumberUtils.parseFloat(text);
    }

    public static double toDouble(String text) {
        return NumberUtils.parseDouble(text);
    }

    public static int parseInt(String text) {
        return NumberUtils.parseInt(text);
    }

    public static int roundToInt(double value) {
        // Math.round rounds half up toward positive infinity: 28.9999 gives 29, 2.5 gives 3, -2.5
        // gives -2. The long result is cast to int.
        return (int) Math.round(value);
    }

    public static int toInt(double value) {
        return roundToInt(value);
    }

    /** The text's number rounded half-up to the given decimals. */
    public static double parseFloatScaled(String text, int decimals) {
        // For example, "2.345" with 2 decimals gives 2.35.
        return PreciseMath.round(NumberUtils.parseDouble(text), decimals);
    }
}
