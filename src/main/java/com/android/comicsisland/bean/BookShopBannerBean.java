package com.android.comicsisland.bean;

public class BookShopBannerBean {
    public String bannerIndex;
    public String cornermark;
    public String deleteTime;
    public String description;
    public String funType;
    public String height;
    public String id;
    public String imageurl;
    public String isBool;
    public String isDelete;
    public String isFistStart;
    public String name;
    public String noticetime;
    public String noticeuserid;
    public String posId;
    public String profileimageurl;
    public String screenname;
    public String showTime;
    public String sourceType;
    public String superscript;
    public String tag;
    public String targetargument;
    public String targetmethod;
    public String title;
    public String usertype;
    public String width;
}
