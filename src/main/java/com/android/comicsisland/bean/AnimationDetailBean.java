package com.android.comicsisland.bean;

public class AnimationDetailBean {
    public String brief;
    public String coverhorizontal;
    public String coverurl;
    public String id;
    public String name;
    public String playcount;
    public String progresstype;
    public String updateepisode;
}
