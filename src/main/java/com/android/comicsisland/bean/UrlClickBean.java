/*
 * Plain holder. index and length are strings; the three-argument constructor sets every field,
 * while the empty constructor leaves them all null.
 */
package com.android.comicsisland.bean;

/**
 * A web link found in a blog's text: its position (index), length and url; shown as a
 * clickable "web link" span.
 */
public class UrlClickBean {

    public String index;
    public String length;
    public String url;

    public UrlClickBean() {
    }

    public UrlClickBean(String index, String length, String url) {
        this.index = index;
        this.length = length;
        this.url = url;
    }
}
