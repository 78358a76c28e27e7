/*
 * A second set of Gson and org.json helpers that overlaps GsonUtils. It serializes objects and
 * lists and reads single values, typed objects and lists from JSON text. Every method catches its
 * own exceptions and returns null on failure. The constructor throws, so the class is only usable
 * through its static methods.
 */
package com.peltario.comic.commonlib.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JsonUtils {
    public JsonUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * A null or empty list returns null, not "[]".
     */
    public static <T> String toJsonList(List<T> obj) {
        String json = null;
        try {
            if (obj != null && !obj.isEmpty()) {
                Gson gson = new Gson();
                json = gson.toJson(obj);
            }
        } catch (Exception e) {}
        return json;
    }

    /**
     * Default Gson settings omit null fields, unlike GsonUtils.toJson, which writes them.
     */
    public static String toJson2(Object obj) {
        String json = null;
        try {
            Gson gson = new Gson();
            json = gson.toJson(obj);
        } catch (Exception e) {}
        return json;
    }

    /**
     * Returns null for empty arguments, a missing key or invalid JSON, matching
     * GsonUtils.getJsonString.
     */
    public static String getJsonString(String json, String apiName) {
        String result = null;
        if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(apiName)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject != null && jsonObject.has(apiName)) {
                    result = jsonObject.getString(apiName);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static <T> T fromJson2(String json, Class<T> classOfT) {
        T obj = null;
        try {
            Gson gson = new Gson();
            obj = gson.fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * typeOfT must describe the whole list type. Errors print a stack trace and return null.
     */
    public static <T> List<T> fromJsonType(String json, Type typeOfT) {
        List<T> list = null;
        try {
            Gson gson = new Gson();
            list = gson.fromJson(json, typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Each element of the array is converted to an instance of clazz.
     */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        List<T> list = null;
        try {
            Gson gson = new Gson();
            JsonArray array = gson.fromJson(json, JsonArray.class);
            // When Gson produces no array, the result is null rather than an empty list. Non-array
            // text throws inside the try and also yields null.
            if (array != null) {
                list = new ArrayList<T>();
                for (JsonElement element : array) {
                    list.add(gson.fromJson(element, clazz));
                }
            }
        } catch (Exception e) {}
        return list;
    }
}
