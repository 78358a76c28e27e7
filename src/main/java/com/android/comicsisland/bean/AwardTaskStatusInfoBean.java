package com.android.comicsisland.bean;

public class AwardTaskStatusInfoBean {
    private String activitytask;
    private String daytask;
    private String normaltask;

    public String getActivitytask() {
        return activitytask;
    }

    public String getDaytask() {
        return daytask;
    }

    public String getNormaltask() {
        return normaltask;
    }
}
