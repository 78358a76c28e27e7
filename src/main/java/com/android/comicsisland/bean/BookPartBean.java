package com.android.comicsisland.bean;

public class BookPartBean {
    public String bookPartList;
    public String isDesc;
    public String partVersion;
    public String sizetype;
    public String viewtype;
}
