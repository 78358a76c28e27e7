/*
 * Plain holder of three public string fields with no logic.
 */
package com.android.comicsisland.bean;

/**
 * A subject tile of the search page: subject id, name and cover.
 */
public class SearchGridViewBean {

    public String subjectid;
    public String name;
    public String cover3url;
}
