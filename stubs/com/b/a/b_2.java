// Stand-in for the download library's minified DbUtils (com.b.a.b_2): keeps objects by their "id" field, one
// JSON file per type in the app's files folder (fields of the handler type are not stored).
// a(context) opens it; b(selector) all of a type; b(type, id) one; d(obj) / a(obj) save; a(list) save all;
// e(obj) delete.
package com.b.a;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class b_2 {

    private static b_2 instance;

    private final File dir;
    private final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            return false;
        }

        @Override
        public boolean shouldSkipClass(Class<?> type) {
            return type == com.b.a.e.b_2.class;
        }
    }).create();

    private b_2(Context context) {
        dir = context.getApplicationContext().getFilesDir();
    }

    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2(context);
        }
        return instance;
    }

    /**
     * A type never saved gives an empty list here, whereas the library's DbUtils findAll returns
     * null when the table does not exist.
     */
    public synchronized <T> List<T> b(com.b.a.c.c.f selector) throws com.b.a.d.b_2 {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) selector.getEntityType();
        List<T> result = new ArrayList<T>();
        for (Map.Entry<String, JsonElement> entry : read(type).entrySet()) {
            result.add(gson.fromJson(entry.getValue(), type));
        }
        return result;
    }

    public synchronized <T> T b(Class<T> type, Object id) throws com.b.a.d.b_2 {
        JsonElement element = read(type).get(String.valueOf(id));
        return element == null ? null : gson.fromJson(element, type);
    }

    public synchronized void d(Object entity) throws com.b.a.d.b_2 {
        a(entity);
    }

    public synchronized void a(Object entity) throws com.b.a.d.b_2 {
        JsonObject table = read(entity.getClass());
        table.add(idOf(entity), gson.toJsonTree(entity));
        write(entity.getClass(), table);
    }

    /**
     * Each entity is read and written on its own, without the transaction the library's batch
     * saves use, so a failure midway keeps the earlier saves.
     */
    public synchronized void a(List<?> entities) throws com.b.a.d.b_2 {
        for (Object entity : entities) {
            a(entity);
        }
    }

    public synchronized void e(Object entity) throws com.b.a.d.b_2 {
        JsonObject table = read(entity.getClass());
        table.remove(idOf(entity));
        write(entity.getClass(), table);
    }

    private String idOf(Object entity) throws com.b.a.d.b_2 {
        for (Class<?> type = entity.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField("id");
                field.setAccessible(true);
                return String.valueOf(field.get(entity));
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new com.b.a.d.b_2(e);
            }
        }
        throw new com.b.a.d.b_2("no id field in " + entity.getClass().getName());
    }

    private File fileOf(Class<?> type) {
        return new File(dir, "db_" + type.getName() + ".json");
    }

    private JsonObject read(Class<?> type) throws com.b.a.d.b_2 {
        File file = fileOf(type);
        if (!file.exists()) {
            return new JsonObject();
        }
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            try {
                JsonElement element = new JsonParser().parse(reader);
                return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            throw new com.b.a.d.b_2(e);
        }
    }

    private void write(Class<?> type, JsonObject table) throws com.b.a.d.b_2 {
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(fileOf(type)), "UTF-8");
            try {
                gson.toJson(table, writer);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            throw new com.b.a.d.b_2(e);
        }
    }
}
