/*
 * Parses and writes JSON with one shared Gson instance. Every parse name, whatever it says, ends
 * in one of the two fromJson overloads, which catch any exception and return null. The field
 * getters all end in CommonUtils.getJsonValue. The shape of the result comes only from the class
 * or type passed in, not from the method name.
 */
package com.android.comicsisland.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson reads and writes, and string reads of JSON fields. Every parse name takes a bean class or
 * a TypeToken type; a text Gson cannot read gives null.
 */
public class JsonUtils2 {

    /**
     * A single instance is shared by all callers; Gson instances may be used from several threads
     * at once.
     */
    private static final Gson GSON = new Gson();

    /** The JSON text read as the given class, or null. */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            // A null or empty text also gives null, since Gson reads nothing from it; syntax
            // errors and type mismatches are caught and give null too.
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    /** The JSON text read as the given type (e.g. a TypeToken's list type), or null. */
    public static <T> T fromJson(String json, Type type) {
        try {
            // Pass a TypeToken's getType() for generic targets such as List<Bean>; a plain class
            // cannot carry the element type.
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * This call is not wrapped: a serialisation error reaches the caller, and a null object gives
     * the text "null".
     */
    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** A top-level field of a JSON object text as a string, "" if absent (CommonUtils.getJsonValue). */
    public static String getString(String json, String key) {
        return CommonUtils.getJsonValue(json, key);
    }

    /**
     * Despite the name, a Class argument yields one object of that class; to get a list, pass a
     * list type.
     */
    public static <T> T fromJsonList(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    public static <T> T fromJsonList(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T fromJsonType(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    public static <T> T fromJsonType(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T parse(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    public static <T> T parse(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T parseBean(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    public static <T> T parseBean(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T parseJson(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    public static <T> T parseJson(String json, Type type) {
        return fromJson(json, type);
    }

    /**
     * parseJsonList(text, Bean.class) on a JSON array does not give a list: Gson fails on the
     * array and the catch returns null.
     */
    public static <T> T parseJsonList(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    public static <T> T parseJsonList(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T parseJsonObject(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    public static <T> T parseJsonObject(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T parseList(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    public static <T> T parseList(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T parseObject(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    public static <T> T parseObject(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T parseType(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    public static <T> T parseType(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T toBean(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    public static <T> T toBean(String json, Type type) {
        return fromJson(json, type);
    }

    /**
     * As with the other list names, only the Type overload can return a list.
     */
    public static <T> T toList(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    public static <T> T toList(String json, Type type) {
        return fromJson(json, type);
    }

    /**
     * Every getter name from here down returns exactly what getString returns for the same text
     * and key.
     */
    public static String getValue(String json, String key) {
        return getString(json, key);
    }

    public static String getField(String json, String key) {
        return getString(json, key);
    }

    public static String getJsonField(String json, String key) {
        return getString(json, key);
    }

    public static String getJsonString(String json, String key) {
        return getString(json, key);
    }

    public static String getJsonValue(String json, String key) {
        return getString(json, key);
    }

    public static String getStringValue(String json, String key) {
        return getString(json, key);
    }

    public static String extractField(String json, String key) {
        return getString(json, key);
    }
}
