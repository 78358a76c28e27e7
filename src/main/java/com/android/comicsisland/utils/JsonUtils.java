/*
 * Reads a JSON object into a String-to-String map through JsonUtils2.fromJson, so unreadable text
 * gives null.
 */
package com.android.comicsisland.utils;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * JsonUtils2's Gson reads under this name, plus reads of a JSON object into a map.
 */
public class JsonUtils extends JsonUtils2 {

    public static Map<String, String> toMap(String json) {
        return toStringMap(json);
    }

    public static Map<String, String> toStringMap(String json) {
        // The anonymous TypeToken subclass keeps the generic map type at run time.
        return fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }
}
