package com.android.comicsisland.bean;

public class FileBean {
    public String file;
    public String isCheck;
}
