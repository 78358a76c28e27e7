package com.android.comicsisland.bean;

public class IqiyiAlbumBean {
    public String albumName;
    public String albumType;
    public String picUrl;
    public String playcnt;
    public String timeLength;
    public String tvIds;
}
