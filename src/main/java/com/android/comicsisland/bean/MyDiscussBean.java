/*
 * Public string fields for one review row, no logic; gradescore and replycount are text and need
 * parsing before any arithmetic or sorting.
 */
package com.android.comicsisland.bean;

/**
 * A comic review the user wrote: the comic (id, name, subject, cover), title, score, time and
 * reply count.
 */
public class MyDiscussBean {

    public String id;
    public String bigbookid;
    public String bookname;
    public String sujectname;
    public String coverurl;
    public String title;
    public String gradescore;
    public String createtime;
    public String replycount;
}
