package com.android.comicsisland.bean;

public class ClicksInfoBean {
    public String groupids;
    public String type;
}
