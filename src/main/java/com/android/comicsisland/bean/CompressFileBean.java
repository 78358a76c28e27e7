package com.android.comicsisland.bean;

public class CompressFileBean {
    public String file;
    public String path;
}
