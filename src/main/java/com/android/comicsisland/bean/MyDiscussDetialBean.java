/*
 * All public strings with no logic; createtime and gradescore stay raw text, so formatting and
 * parsing fall to callers.
 */
package com.android.comicsisland.bean;

/**
 * A comic review shown on its detail page: id, author, title, text, score, time and reply count.
 */
public class MyDiscussDetialBean {

    public String id;
    public String userid;
    public String screenname;
    public String profileimageurl;
    public String title;
    public String content;
    public String gradescore;
    public String createtime;
    public String replycount;
}
