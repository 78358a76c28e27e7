package com.android.comicsisland.bean;

public class CategoryLeftBean {
    public String id;
    public String name;
    public String selected;
}
