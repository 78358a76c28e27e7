package com.android.comicsisland.download;

/**
 * Keys are kept as one joined string; each record is wrapped in a separator so that contains only
 * matches whole records.
 */
public class UrlRecordSet {
    private static final String SEPARATOR = "\u0001";
    private StringBuilder urls = new StringBuilder();

    public boolean contains(String key, String type) {
        return (this.urls.indexOf(SEPARATOR + type + key + SEPARATOR)) > -1;
    }

    public void add(String key, String type) {
        this.urls.append(SEPARATOR + type + key + SEPARATOR);
    }

    public void remove(String key, String type) {
        try {
            StringBuilder builder = this.urls;
            if (builder.length() > 0) {
                // Removes every whole record that holds the key.
                builder.replace(0, builder.length(), builder.toString().replace(SEPARATOR + type + key + SEPARATOR, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void clear() {
        this.urls = new StringBuilder();
    }

    public boolean isEmpty() {
        return this.urls.length() < 1;
    }
}
