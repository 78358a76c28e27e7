package com.android.comicsisland.bean;

public class ComicReadBean {
    public String encryptiontype;
    public String givepartnum;
    public String iscomplete;
    public String pages;
    public String waitsecond;
}
