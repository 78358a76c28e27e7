/*
 * One class serves two shapes: a history entry fills the first four fields and a search result
 * fills the rest, leaving the other group null. All fields are public strings with no logic.
 */
package com.android.comicsisland.bean;

/**
 * A search history entry (keyword, keytype, searchtime) or a search result row of the comic /
 * author search (id, name, author, cover, score, ...).
 */
public class HistorySearchBean {

    public String keyword;
    public String keytype;
    public String searchtime;
    public String key_name;

    public String id;
    public String name;
    public String author;
    public String coverurl;
    public String superscript;
    public String gradescore;
    public String progresstype;
    public String subject_name;
    public String bigbookview;
}
