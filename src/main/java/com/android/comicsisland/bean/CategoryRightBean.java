package com.android.comicsisland.bean;

public class CategoryRightBean {
    public String author;
    public String bigbookid;
    public String coverurl;
    public String islimited;
    public String keyword;
    public String levelcount;
    public String name;
    public String novelid;
    public String progresstype;
    public String sales;
    public String summary;
    public String totalchapter;
    public String weekhits;
    // TODO hasDiscount()
}
