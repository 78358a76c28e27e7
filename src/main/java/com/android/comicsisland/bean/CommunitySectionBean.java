package com.android.comicsisland.bean;

public class CommunitySectionBean {
    public String adgroupid;
    public String iscollected;
    public String sectiontitle;
}
