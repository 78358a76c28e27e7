/*
 * A LinkedHashMap subtype, so iteration follows insertion order; from builds one from separated
 * text.
 */
package com.android.comicsisland.bean;

import java.util.LinkedHashMap;

/** Keys and their values, in the order given. */
public class KeyValue<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    /**
     * Reads pairs written one after the other with the same separator, key first:
     * from("channelid_1_productid_7", "_") gives channelid=1, productid=7. A last key without a
     * value is left out; null or empty text gives no pairs.
     */
    public static KeyValue<String, String> from(String text, String separator) {
        KeyValue<String, String> pairs = new KeyValue<String, String>();
        if (text == null || text.length() == 0 || separator == null || separator.length() == 0) {
            return pairs;
        }
        // Pattern.quote makes the separator literal, so "." or "|" split on that character; limit
        // -1 keeps empty trailing parts, so "a_1_b_" gives a=1 and b="".
        String[] parts = text.split(java.util.regex.Pattern.quote(separator), -1);
        // Steps two at a time and stops when no value follows, so "a_1_b" gives only a=1.
        for (int i = 0; i + 1 < parts.length; i += 2) {
            // A repeated key overwrites its earlier value but keeps its first place in the order.
            pairs.put(parts[i], parts[i + 1]);
        }
        return pairs;
    }
}
