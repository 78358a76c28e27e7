package com.android.comicsisland.bean;

public class FilePathBean {
    public String file;
    public String position;
}
