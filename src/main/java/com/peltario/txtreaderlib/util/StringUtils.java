/*
 * Null-safe text checks plus time parsing. parseTime tries a number first, then each pattern of
 * TIME_FORMATS in order, with Locale.US and the default time zone.
 */
package com.peltario.txtreaderlib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String checks and the date/time text helpers of the reader.
 */
public class StringUtils {

    /**
     * Longer patterns come first because SimpleDateFormat.parse ignores text after a match, so a
     * shorter pattern would drop the time part.
     */
    private static final String[] TIME_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd"};

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Null, empty or only whitespace. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Today as yyyy-MM-dd HH:mm:ss. */
    public static String getCurrentDate() {
        return new SimpleDateFormat(TIME_FORMATS[0], Locale.US).format(new Date());
    }

    /**
     * A time given as milliseconds, seconds (10 digits) or a date text; 0 when it cannot be read.
     */
    public static long parseTime(String s) {
        if (isBlank(s)) {
            return 0;
        }
        s = s.trim();
        try {
            long value = Long.parseLong(s);
            // Up to ten characters count as seconds: "1234567890" gives 1234567890000. Longer
            // numbers are taken as milliseconds.
            return s.length() <= 10 ? value * 1000L : value;
        } catch (NumberFormatException ignored) {
            // a date text
        }
        for (String format : TIME_FORMATS) {
            try {
                // A new SimpleDateFormat is made per try, so concurrent calls share no formatter.
                return new SimpleDateFormat(format, Locale.US).parse(s).getTime();
            } catch (ParseException ignored) {
                // next format
            }
        }
        return 0;
    }

    /** The time a text names, as a number text (milliseconds); "0" when it cannot be read. */
    public static String toNumber(String s) {
        return String.valueOf(parseTime(s));
    }
}
