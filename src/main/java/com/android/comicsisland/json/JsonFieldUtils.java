/*
 * Parses the text as a `JSONObject` and returns one field's value as a string, with every failure
 * turned into an empty string.
 */
package com.android.comicsisland.json;

import org.json.JSONObject;

/**
 * Reads one field of a JSON object text.
 */
public class JsonFieldUtils {

    /** The field's value as text (objects and arrays as their JSON); "" when absent or unreadable. */
    public static String getJsonField(String json, String key) {
        if (json == null || key == null) {
            return "";
        }
        try {
            Object value = new JSONObject(json).opt(key);
            // An explicit JSON null is returned as "" rather than the word "null".
            return value == null || value == JSONObject.NULL ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
