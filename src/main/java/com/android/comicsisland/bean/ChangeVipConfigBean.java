package com.android.comicsisland.bean;

public class ChangeVipConfigBean {
    public String activityid;
    public String codetype;
    public String isshow;
}
