/*
 * Keeps a per-name count in a static map that only grows, and logs each event at debug level.
 */
package com.peltario.txtreaderlib.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts reader events by name (kept in memory and written to the log).
 */
public class StatUtils {

    private static final Map<String, Integer> COUNTS = new HashMap<>();

    public static synchronized void log(String event) {
        Integer count = COUNTS.get(event);
        // The first log of a name stores 1; getCount gives 0 for names never logged.
        COUNTS.put(event, count == null ? 1 : count + 1);
        Log.d("StatUtils", event);
    }

    public static synchronized int getCount(String event) {
        Integer count = COUNTS.get(event);
        return count == null ? 0 : count;
    }
}
