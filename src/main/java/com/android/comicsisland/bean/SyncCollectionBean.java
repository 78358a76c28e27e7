/*
 * Plain holder. Every value is a string, including pageindex.
 */
package com.android.comicsisland.bean;

/**
 * A collected comic with its reading position as the server keeps it: comic id, last read time,
 * chapter (partid) and page index.
 */
public class SyncCollectionBean {

    public String bigbookid;
    public String lastreadtime;
    public String partid;
    public String pageindex;
}
