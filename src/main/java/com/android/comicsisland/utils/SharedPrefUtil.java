package com.android.comicsisland.utils;

import android.content.Context;

public class SharedPrefUtil {
    /**
     * All helpers share this one preferences file.
     */
    private static final String PREFS_NAME = "com.android.comicsisland";


    /**
     * 保存字符型键值对
     *
     * @param context 上下文
     * @param key     键
     * @param value   值
     */
    public static void putString2(Context context, String key, String value) {
        // A null context silently drops the write.
        if (context != null) {
            // commit() writes synchronously and blocks the calling thread until the disk write
            // ends.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(key, value).commit();
        }
    }

    /**
     * 保存布尔型键值对
     *
     * @param context 上下文
     * @param key     键
     * @param value   值
     */
    public static void putBoolean2(Context context, String key, boolean value) {
        if (context != null) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putBoolean(key, value).commit();
        }
    }

    /**
     * 获取字符型键值对（当获取不到对应键的值时返回null）
     *
     * @param context 上下文
     * @param key     键
     * @return 返回对应键的字符型的值
     */
    public static String getString2(Context context, String key) {
        // Returns null when the key is missing or the context is null.
        return getStringOrDefault(context, key, null);
    }

    /**
     * 获取字符型键值对（当获取不到对应键的值时返回default）
     *
     * @param context 上下文
     * @param key     键
     * @param def     默认值
     * @return 返回此键对应字符型的值
     */
    public static String getStringOrDefault(Context context, String key, String def) {
        // A null context yields the default, the same as a missing key.
        return context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, def) : def;
    }

    /**
     * 获取布尔型键值对（当获取不到对应键的值时返回false）
     *
     * @param context 上下文
     * @param key     键
     * @return 返回此键对应布尔型的值
     */
    public static boolean getBoolean2(Context context, String key) {
        return getBooleanOrDefault(context, key, false);
    }

    /**
     * 获取布尔型键值对（当获取不到对应键的值时返回default）
     *
     * @param context 上下文
     * @param key     键
     * @param def     默认值
     * @return 返回此键对应布尔型的值
     */
    public static boolean getBooleanOrDefault(Context context, String key, boolean def) {
        // A null context yields def instead of throwing.
        return context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, def) : def;
    }


    public static int getIntOrDefault(Context context, String key, int def) {
        // Throws ClassCastException if the key was stored with a different type.
        return context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, def) : def;
    }

    public static void putInt2(Context context, String key, int value) {
        if (context != null) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putInt(key, value).commit();
        }
    }
}
