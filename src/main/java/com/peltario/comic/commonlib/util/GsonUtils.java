/*
 * Wraps Gson and org.json to turn JSON text into typed objects, lists and maps, and to turn
 * objects back into JSON. The Gson-based parsers each create a fresh Gson instance and catch their
 * own errors, returning null instead of throwing, so callers must null-check results. The two
 * serializers differ in settings: one writes null fields, the other indents output and leaves HTML
 * characters unescaped.
 */
package com.peltario.comic.commonlib.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GsonUtils {

    /**
     * Any parse error is silently swallowed and yields null.
     */
    public static <T> T parseObject(String jsonStr, Class<T> clazz) {
        T obj = null;
        try {
            Gson gson = new Gson();
            obj = gson.fromJson(jsonStr, clazz);
        } catch (Exception e) {}
        return obj;
    }

    /**
     * Taking a Type lets callers target generic classes built with TypeToken. Unlike parseObject,
     * failures print a stack trace.
     */
    public static <T> T parseObjectType(String jsonStr, Type clazz) {
        T obj = null;
        try {
            Gson gson = new Gson();
            obj = gson.fromJson(jsonStr, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static <T> List<T> parseList(String jsonStr, Class<T> clazz) {
        List<T> list = null;
        list = new ArrayList<T>();
        // A Class<T> cannot express List<T>, so the array is read as JsonObjects first and each
        // element is converted with clazz. An element that is not a JSON object, such as a bare
        // number, makes the whole call fail.
        Type type = new TypeToken<List<JsonObject>>() {}.getType();
        try {
            Gson gson = new Gson();
            List<JsonObject> jsonObjs = gson.fromJson(jsonStr, type);

            for (JsonObject jsonObj : jsonObjs) {
                T obj = gson.fromJson(jsonObj, clazz);
                list.add(obj);
            }
        } catch (Exception e) {
            // Failure discards any elements already converted, so callers get null, never a
            // partial list.
            list = null;
        }

        return list;
    }

    /**
     * clazz must be the full list type, for example from a TypeToken of List<Foo>. Failures return
     * null.
     */
    public static <T> List<T> parseListType(String jsonStr, Type clazz) {
        List<T> list = new ArrayList<T>();
        list = null;
        try {
            Gson gson = new Gson();
            list = gson.fromJson(jsonStr, clazz);
        } catch (Exception e) {}

        return list;
    }

    public static List<Map<String, Object>> parseListOfMaps(String jsonStr) {
        List<Map<String, Object>> list = null;
        try {
            Gson gson = new Gson();
            // With default Gson settings, numbers inside Object values are read as Double, so 3
            // becomes 3.0.
            list = gson.fromJson(jsonStr, new TypeToken<List<Map<String, Object>>>() {}.getType());
        } catch (Exception e) {}

        return list;
    }

    public static Map<String, Object> parseMap(String jsonStr) {
        Map<String, Object> map = null;
        try {
            Gson gson = new Gson();
            // As in parseListOfMaps, numeric values come back as Double, and nested objects become
            // maps.
            map = gson.fromJson(jsonStr, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (Exception e) {}
        return map;
    }

    public static Map<String, String> parseStringMap(String jsonStr) {
        Map<String, String> map = null;
        try {
            Gson gson = new Gson();
            map = gson.fromJson(jsonStr, new TypeToken<Map<String, String>>() {}.getType());
        } catch (Exception e) {}
        return map;
    }

    /**
     * Returns null when either argument is empty, the key is absent or the JSON is invalid.
     */
    public static String getJsonString(String jsonStr, String key) {
        String value = null;
        if (!TextUtils.isEmpty(jsonStr) && !TextUtils.isEmpty(key)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.has(key)) {
                    value = jsonObject.getString(key);
                }
            } catch (Exception e) {}
        }
        return value;
    }

    public static String toJson(Object obj) {
        String json = null;
        Gson gson;
        try {
            // serializeNulls writes null fields as "name": null instead of omitting them.
            gson = new GsonBuilder().serializeNulls().create();
        } catch (Exception e) {
            return json;
        }
        // This call sits outside the try, so serialization exceptions reach the caller.
        json = gson.toJson(obj);
        return json;
    }

    public static String toPrettyJson(Object obj) {
        String json = null;
        Gson gson;
        try {
            // Output is indented, characters such as < and & stay literal, and null fields are
            // left out.
            gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        } catch (Exception e) {
            return json;
        }
        json = gson.toJson(obj);
        return json;
    }
}
