package com.android.comicsisland.bean;

public class HongBaoResult {
    private String tips;
    private boolean ok;
    private boolean showDialog;

    public String getTips() {
        return tips;
    }

    public boolean isOk() {
        return ok;
    }

    public boolean isShowDialog() {
        return showDialog;
    }
}
