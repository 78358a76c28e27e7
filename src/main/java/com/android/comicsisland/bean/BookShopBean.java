package com.android.comicsisland.bean;

public class BookShopBean {
    public String bigbooksjson;
    public String list;
    public String name;
    public String targetargument;
    public String targetmethod;
}
