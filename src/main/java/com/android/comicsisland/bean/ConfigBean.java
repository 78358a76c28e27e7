/*
 * Getter-only key and content pair; content is returned raw, so any JSON in it is parsed by the
 * caller.
 */
package com.android.comicsisland.bean;

/** A server config entry: its key and its content (often a JSON text). */
public class ConfigBean {

    private String key;
    private String content;

    public String getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }
}
