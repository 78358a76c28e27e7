package com.android.comicsisland.bean;

public class DanmuBean {
    public String color;
    public String content;
    public String fontsize;
    public String id;
    public String isme;
    public String showtype;
    public String userid;
}
