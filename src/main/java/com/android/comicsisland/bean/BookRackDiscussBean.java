package com.android.comicsisland.bean;

public class BookRackDiscussBean {
    public String coverurl;
    public String id;
    public String name;
    public String title;
}
