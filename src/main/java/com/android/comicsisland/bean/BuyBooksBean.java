package com.android.comicsisland.bean;

public class BuyBooksBean {
    public String author;
    public String coverurl;
    public String id;
    public String lastpartname;
    public String name;
}
