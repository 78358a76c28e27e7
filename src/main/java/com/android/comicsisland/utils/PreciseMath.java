/*
 * Goes through BigDecimal so that half-up rounding acts on the digits a double prints as.
 */
package com.android.comicsisland.utils;

import java.math.BigDecimal;

/**
 * Decimal rounding without binary floating-point error.
 */
public class PreciseMath {

    /** The value rounded half-up to the given decimals (through its decimal text). */
    public static double round(double value, int decimals) {
        // Double.toString gives "2.675", so round(2.675, 2) gives 2.68. A BigDecimal built from
        // the double itself would hold 2.67499… and round down. NaN or infinity makes the
        // BigDecimal constructor throw NumberFormatException.
        return new BigDecimal(Double.toString(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
