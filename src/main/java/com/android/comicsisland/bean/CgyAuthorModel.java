package com.android.comicsisland.bean;

public class CgyAuthorModel {
    public String ishot;
    public String name;
    public String totalbigbook;
}
