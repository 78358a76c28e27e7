/*
 * Plain holder of a suggestion. The reopen fields matter for type "4" entries, and startindex is
 * the only field that is an int.
 */
package com.android.comicsisland.bean;

/**
 * A search suggestion: a comic (id, name) of some type ("2", "3" comics, "4" a comic the user
 * read, with the book, chapter, buy type and page to reopen at).
 */
public class SearchAssociateBean {

    public String id;
    public String name;
    public String type;
    public String bigbookid;
    public String bookid;
    public String partid;
    public String buytype;
    public int startindex;
}
