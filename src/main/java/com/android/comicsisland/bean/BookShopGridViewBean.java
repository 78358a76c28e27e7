/*
 * Public-field cell record. Every value, progresstype included, is a String that is null when
 * absent.
 */
package com.android.comicsisland.bean;

/** A comic cell of a book store section: the comic (bigbookid), name, cover, progresstype "1" updating, and its last chapter. */
public class BookShopGridViewBean {

    public String bigbookid;
    public String name;
    public String coverurl;
    public String progresstype;
    public String lastpartname;
}
