/*
 * Plain holder that mirrors one table row. The field name imagepaht keeps the spelling of its
 * column.
 */
package com.android.comicsisland.bean;

/**
 * A web search result the user saved on the bookshelf (SEARCH_COLLECTION table): page url, the
 * saved cover image path (column IMAGEPAHT), name and type.
 */
public class SearchCollectionBean {

    public String url;
    public String imagepaht;
    public String name;
    public String type;
}
