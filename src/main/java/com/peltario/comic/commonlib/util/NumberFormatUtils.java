/*
 * Formats counts as short display text, switching to ten-thousand (万) and hundred-million (亿)
 * units for large values, and parses numbers with fallbacks instead of exceptions. The formatCount
 * variants share unit thresholds and rounding through roundDouble. They differ in input type, in
 * where plain digits stop, and in what they return for small, empty or unparseable input.
 */
package com.peltario.comic.commonlib.util;

import android.text.TextUtils;

import java.math.BigDecimal;

public class NumberFormatUtils {
    public static String formatCount(long count) {
        return formatCountLong(count);
    }

    public static String formatCountLong(long count) {
        // Both first branches print the number unchanged, so everything up to 99999, negatives
        // included, stays plain. 123456 gives "12.4万", and 250000000 gives "2.5亿".
        if (count <= 1000) {
            return String.valueOf(count);
        } else if (count <= 99999) {
            return String.valueOf(count);
        } else if (100000 <= count && count < 100000000) {
            // roundDouble rounds away from zero, so 100001 becomes 10.0001 and then "10.1万", not
            // "10.0万".
            return String.valueOf(roundDouble((count * 1d) / (10000d), 1)) + "万";
        } else if (100000000 <= count) {
            return String.valueOf(roundDouble((count * 1d) / (100000000d), 2)) + "亿";
        } else {
            return String.valueOf(0);
        }
    }

    /**
     * This value is both the small-count display value and the fallback in formatCountString and
     * formatCountShort.
     */
    private static final int COUNT_THRESHOLD = 1000;

    public static String formatCountString(String count) {
        return formatCountOrDefault(count, COUNT_THRESHOLD);
    }

    /**
     * Any count up to 1000, negatives included, is shown as "1000". Empty or unparseable text
     * returns defaultValue.
     */
    public static String formatCountOrDefault(String countStr, int defaultValue) {
        if (!TextUtils.isEmpty(countStr)) {
            try {
                long count = Long.parseLong(countStr);
                if (count <= COUNT_THRESHOLD) {
                    return String.valueOf(COUNT_THRESHOLD);
                } else if (count <= 99999) {
                    return String.valueOf(count);
                } else if (100000 <= count && count < 100000000) {
                    return String.valueOf(roundDouble((count * 1d) / (10000d), 1)) + "万";
                } else if (100000000 <= count) {
                    return String.valueOf(roundDouble((count * 1d) / (100000000d), 2)) + "亿";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return String.valueOf(defaultValue);
    }

    public static String formatCountInt(String countStr) {
        if (!TextUtils.isEmpty(countStr)) {
            try {
                // Parsing as int means text beyond the int range throws and returns "0". Negative
                // counts print plain.
                int count = Integer.parseInt(countStr);
                if (count <= 99999) {
                    return String.valueOf(count);
                } else if (100000 <= count && count < 100000000) {
                    return String.valueOf(roundDouble((count * 1d) / (10000d), 1)) + "万";
                } else if (100000000 <= count) {
                    return String.valueOf(roundDouble((count * 1d) / (100000000d), 2)) + "亿";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return String.valueOf(0);
    }

    public static String formatCountShort(String countStr) {
        if (!TextUtils.isEmpty(countStr)) {
            try {
                long count = Long.parseLong(countStr);
                // The 万 unit starts at 10000 here, so 15000 gives "1.5万". Empty or bad input
                // returns "1000".
                if (count <= 9999) {
                    return String.valueOf(count);
                } else if (10000 <= count && count < 100000000) {
                    return String.valueOf(roundDouble((count * 1d) / (10000d), 1)) + "万";
                } else if (100000000 <= count) {
                    return String.valueOf(roundDouble((count * 1d) / (100000000d), 2)) + "亿";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return String.valueOf(COUNT_THRESHOLD);
    }

    public static double roundDouble(double value, int scale) {
        // new BigDecimal(double) keeps the exact binary value, and ROUND_UP moves any remainder
        // away from zero: 2.341 at scale 2 gives 2.35.
        BigDecimal b = new BigDecimal(value);
        return b.setScale(scale, BigDecimal.ROUND_UP).doubleValue();
    }

    public static float roundFloat(float value, int scale) {
        BigDecimal b = new BigDecimal(value);
        return b.setScale(scale, BigDecimal.ROUND_UP).floatValue();
    }

    public static int parseIntSafe(String value) {
        return parseIntOrDefault(value, 0);
    }

    public static int parseIntOrDefault(String value, int deafultValue) {
        try {
            // Integer.valueOf is unboxed. Null, decimal text such as "1.5", or values beyond the
            // int range fall to the default.
            return Integer.valueOf(value);
        } catch (Exception e) {
            return deafultValue;
        }
    }

    public static float parseFloatSafe(String value) {
        return parseFloatOrDefault(value, 0);
    }

    public static float parseFloatOrDefault(String value, float deafultValue) {
        try {
            // Any exception, including null input, returns the default.
            return Float.parseFloat(value);
        } catch (Exception e) {
            return deafultValue;
        }
    }
}
