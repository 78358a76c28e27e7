/*
 * Getter-only answer; ok and showDialog default to false and tips to null, so a missing key reads
 * as not ok, no dialog and no tip.
 */
package com.android.comicsisland.bean;

/**
 * The activity server's answer to the quiz hongbao status: ok, whether to show the hongbao
 * dialog, otherwise a tip to show.
 */
public class HongBaoResult {

    private boolean ok;
    private boolean showDialog;
    private String tips;

    public boolean isOk() {
        return ok;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public String getTips() {
        return tips;
    }
}
