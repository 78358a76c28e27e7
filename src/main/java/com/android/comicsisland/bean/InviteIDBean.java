package com.android.comicsisland.bean;

public class InviteIDBean {
    private String doc;
    private String query;
    private boolean ok;

    public String getDoc() {
        return doc;
    }

    public String getQuery() {
        return query;
    }

    public boolean isOk() {
        return ok;
    }
}
