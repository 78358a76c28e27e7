/*
 * Plain holder with public fields. Every field, including the counts and the flags, is a string,
 * so clickrate must be parsed before any numeric use.
 */
package com.android.comicsisland.bean;

/**
 * A comic (or video) found by the search: id, name, author, cover and keywords.
 */
public class SearchBookResultBean {

    public String id;
    public String name;
    public String author;
    public String coverurl;
    public String keyword;
    public String brief;
    public String clickrate;
    /** Non-empty for a hot result. */
    public String isHot;
    /** "1": free for a limited time. */
    public String islimited;
}
