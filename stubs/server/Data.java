// Part of the stand-in for the app's servers (see Server): its data folder. Each NAME.json of the folder
// is read once at start and kept in memory as a JSON value, which the server's parts read and change
// while it runs (nothing is written back). Files under files/ are served at /files/NAME.
// Shared files: comics.json (each comic with its parts[] and each part's price and page files),
// categories.json, users.json (uid, screenname, password, phone, email, signature, coins, giftcoins,
// exp, bought: the part ids the user bought); each part of the server may add files of its own.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class Data {
    public final File dir;
    private final Map<String, JsonElement> files = new HashMap<String, JsonElement>();

    public Data(File dir) throws IOException {
        this.dir = dir;
        File[] list = dir.listFiles();
        if (list == null) {
            throw new IOException("no data folder at " + dir.getAbsolutePath());
        }
        for (File file : list) {
            if (file.getName().endsWith(".json")) {
                Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
                try {
                    files.put(file.getName().substring(0, file.getName().length() - 5), JsonParser.parseReader(in));
                } finally {
                    in.close();
                }
            }
        }
    }

    /** The array of NAME.json (an empty one, kept, when there is no such file). */
    public synchronized JsonArray list(String name) {
        JsonElement value = files.get(name);
        if (value == null) {
            value = new JsonArray();
            files.put(name, value);
        }
        return value.getAsJsonArray();
    }

    /** The object of NAME.json (an empty one, kept, when there is no such file). */
    public synchronized JsonObject object(String name) {
        JsonElement value = files.get(name);
        if (value == null) {
            value = new JsonObject();
            files.put(name, value);
        }
        return value.getAsJsonObject();
    }

    /** The first object of the array NAME whose field has the value (compared as text), or null. */
    public JsonObject find(String name, String field, String value) {
        for (JsonElement element : list(name)) {
            JsonObject row = element.getAsJsonObject();
            if (row.has(field) && !row.get(field).isJsonNull() && text(row.get(field)).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** A file of files/, or null when there is none (no path leaves the folder). */
    public File file(String relative) {
        if (relative.contains("..")) {
            return null;
        }
        File file = new File(new File(dir, "files"), relative);
        return file.isFile() ? file : null;
    }

    public static String text(JsonElement value) {
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
