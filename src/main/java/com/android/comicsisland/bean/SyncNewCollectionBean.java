/*
 * Plain holder of five public strings with no logic, where bigbookid identifies the comic.
 */
package com.android.comicsisland.bean;

/**
 * A comic of the user's collection kept on the server (synced at login, listed on a user's page).
 */
public class SyncNewCollectionBean {

    public String bigbookid;
    public String name;
    public String author;
    public String coverurl;
    public String lastpartname;
}
