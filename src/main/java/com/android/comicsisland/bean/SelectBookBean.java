/*
 * Plain holder of three public strings with no logic.
 */
package com.android.comicsisland.bean;

/**
 * A collected comic picked to write about: id, name and cover.
 */
public class SelectBookBean {

    public String bigbookid;
    public String bookname;
    public String coverurl;
}
