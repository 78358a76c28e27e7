/*
 * Public strings only; bigbookid is null when the server gave none, so check it before opening a
 * comic.
 */
package com.android.comicsisland.bean;

/** A hot search word: its id, the keyword and, when it names a comic, the comic's bigbookid. */
public class HotWordBean {

    public String id;
    public String keyword;
    public String bigbookid;
}
