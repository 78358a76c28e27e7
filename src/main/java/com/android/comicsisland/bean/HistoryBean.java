package com.android.comicsisland.bean;

public class HistoryBean {
    public String CID;
    public String CLICKPID;
    public String CNAME;
    public String CNUM;
    public String MID;

    public String getCID() {
        return CID;
    }
}
