package com.android.comicsisland.bean;

public class ComicTopicBean {
    private String comicslist;
    private String comicsviewtype;
    private String icon;
    private String name;
    private String specialid;

    public String getComicslist() {
        return comicslist;
    }

    public String getComicsviewtype() {
        return comicsviewtype;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getSpecialid() {
        return specialid;
    }
}
