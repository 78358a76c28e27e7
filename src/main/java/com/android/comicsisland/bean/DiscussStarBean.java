package com.android.comicsisland.bean;

public class DiscussStarBean {
    public String bigbookid;
    public String content;
    public String gradescore;
    public String title;
    public String uid;
}
