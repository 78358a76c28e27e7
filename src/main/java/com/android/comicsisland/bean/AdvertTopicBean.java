package com.android.comicsisland.bean;

public class AdvertTopicBean {
    private String adpositionlist;
    private String adviewtype;
    private String icon;
    private String name;

    public String getAdpositionlist() {
        return adpositionlist;
    }

    public String getAdviewtype() {
        return adviewtype;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
