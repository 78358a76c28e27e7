/*
 * There are no setters, so a key missing from the reply leaves ok false and msg null.
 */
package com.android.comicsisland.bean;

/**
 * A pay server reply of the form {"ok": true/false, "msg": "..."}.
 */
public class OkMsg {

    private boolean ok;
    private String msg;

    public boolean isOk() {
        return ok;
    }

    public String getMsg() {
        return msg;
    }
}
