package com.android.comicsisland.bean;

public class HongBaoCountResult {
    private String count;
    private boolean ok;

    public String getCount() {
        return count;
    }

    public boolean isOk() {
        return ok;
    }
}
