/*
 * Public-field record of five Strings, any of which is null when absent.
 */
package com.android.comicsisland.bean;

/** A comic the user bought chapters of: its id, name, author, cover and last chapter. */
public class BuyBooksBean {

    public String id;
    public String name;
    public String author;
    public String coverurl;
    public String lastpartname;
}
