package com.android.comicsisland.download;

/**
 * Keys are kept as one joined string; contains is a substring test, so a key can match across two
 * records or inside a longer one.
 */
public class UrlRecordSet {
    private StringBuilder urls = new StringBuilder();

    public boolean contains(String key, String type) {
        boolean contain = (this.urls.indexOf(type + key)) > -1;
        return contain;
    }

    public void add(String key, String type) {
        this.urls.append(type + key);
    }

    public void remove(String key, String type) {
        try {
            StringBuilder builder = this.urls;
            if (builder.length() > 0) {
                // Removes every copy of the key, including matches that run across the boundary
                // between two records.
                builder.replace(0, builder.length(), builder.toString().replace(type + key, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void clear() {
        this.urls = new StringBuilder();
    }

    public boolean isEmpty() {
        boolean isEmpty = this.urls.length() < 1;
        return isEmpty;
    }
}
