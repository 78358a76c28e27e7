package com.android.comicsisland.bean;

public class HotWordBean {
    public String bigbookid;
    public String id;
    public String keyword;
}
