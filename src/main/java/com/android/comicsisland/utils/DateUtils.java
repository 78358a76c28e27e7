/*
 * Converts between server time texts, epoch milliseconds and display strings. Every reader goes
 * through parseTime, which normalizes the text and tries PATTERNS in order; the display helpers
 * fall back to the raw text when parsing fails. A new SimpleDateFormat is made per call, in the
 * device's default time zone.
 */
package com.android.comicsisland.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Reads and writes the server's time texts ("yyyy-MM-dd HH:mm:ss", also with a "T").
 */
public class DateUtils {

    /**
     * Longest pattern first: SimpleDateFormat.parse(String) accepts a matching prefix, so trying
     * "yyyy-MM-dd" first would read a text with a time of day as that day's midnight.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** The time in ms of a time text, 0 if unreadable. */
    public static long parseTime(String time) {
        if (time == null) {
            return 0;
        }
        // A time part like "T10:30:00.123Z" becomes " 10:30:00": the T turns into a space, and
        // everything from the first dot on is cut, including any zone suffix after it.
        String t = time.trim().replace('T', ' ');
        int dot = t.indexOf('.');
        if (dot > 0) {
            t = t.substring(0, dot);
        }
        for (String pattern : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(t).getTime();
            } catch (ParseException ignored) {
            }
        }
        return 0;
    }

    /** "yyyy-MM-dd HH:mm:ss" of a time in ms. */
    public static String format(long millis) {
        return format(new Date(millis), PATTERNS[0]);
    }

    /** The day ("yyyy-MM-dd") of a time text; unreadable text is shown as given. */
    public static String formatDate(String time) {
        long millis = parseTime(time);
        // An unparsable text comes back unchanged and null becomes "", so callers always get a
        // non-null string.
        return millis == 0 ? (time == null ? "" : time) : format(new Date(millis), "yyyy-MM-dd");
    }

    /** "yyyy-MM-dd HH:mm" of a time text; unreadable text is shown as given. */
    public static String formatTime(String time) {
        long millis = parseTime(time);
        return millis == 0 ? (time == null ? "" : time) : format(new Date(millis), "yyyy-MM-dd HH:mm");
    }

    /** "start ~ end" as days. */
    public static String formatPeriod(String start, String end) {
        return formatDate(start) + " ~ " + formatDate(end);
    }

    /** The day ("yyyy-MM-dd") that is {@code days} days from today. */
    public static String getDateAfterDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return format(calendar.getTime(), "yyyy-MM-dd");
    }

    /** A duration in ms as "HH:mm:ss". */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis / 1000);
        // Example: 3725000 ms is 3725 s, shown as "01:02:05". Negative input clamps to "00:00:00",
        // and hours past 99 print with more digits.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
