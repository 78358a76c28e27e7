package com.android.comicsisland.bean;

public class FansAndFollowBean {
    public String followstatus;
    public String id;
    public String ismonthly;
    public String myfollowstatus;
    public String profileimageurl;
    public String screenname;
    public String signature;
    public String userlevel;
    public String usertype;
}
