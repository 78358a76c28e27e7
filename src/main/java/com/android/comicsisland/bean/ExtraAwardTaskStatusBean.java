package com.android.comicsisland.bean;

public class ExtraAwardTaskStatusBean {
    private String status;
    private String taskid;
    private String updatetime;

    public String getStatus() {
        return status;
    }

    public String getTaskid() {
        return taskid;
    }

    public String getUpdatetime() {
        return updatetime;
    }
}
