package com.android.comicsisland.bean;

public class ExtraAwardTaskBean {
    private String coptaskid;
    private String id;
    private String jsonvalue;
    private String preTaskId;
    private String type;
    private boolean enable;
    private boolean finish;
    private boolean getAward;
    private boolean start;

    public String getCoptaskid() {
        return coptaskid;
    }

    public String getId() {
        return id;
    }

    public String getJsonvalue() {
        return jsonvalue;
    }

    public String getPreTaskId() {
        return preTaskId;
    }

    public String getType() {
        return type;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isFinish() {
        return finish;
    }

    public boolean isGetAward() {
        return getAward;
    }

    public boolean isStart() {
        return start;
    }
}
