/*
 * Plain holder in which every field, including the score, is a string.
 */
package com.android.comicsisland.bean;

/**
 * Update info of a collected comic: id, update time, progress, score and latest chapter name.
 */
public class UpdataComicBean {

    public String bookid;
    public String updatetime;
    public String progresstype;
    public String gradescore;
    public String lastpartname;
}
