package com.android.comicsisland.bean;

public class CgySelectModel {
    public String coverurl;
    public String name;
    public String specialid;
}
