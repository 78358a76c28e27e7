package com.android.comicsisland.bean;

public class ChannelActivitiesBean {
    public String activityname;
    public String codeid;
    public String endtime;
    public String starttime;
}
