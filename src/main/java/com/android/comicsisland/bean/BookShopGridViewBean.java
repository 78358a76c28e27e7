package com.android.comicsisland.bean;

public class BookShopGridViewBean {
    public String coverurl;
    public String lastpartname;
    public String name;
    public String progresstype;
}
