package com.android.comicsisland.bean;

public class DiscussDetialBean {
    public String content;
    public String createtime;
    public String gradescore;
    public String id;
    public String profileimageurl;
    public String replycount;
    public String screenname;
    public String title;
    public String userid;
}
