/*
 * Id, name and cover have getters only, while superscript is a public field that can be set
 * directly.
 */
package com.android.comicsisland.bean;

/**
 * A recommended comic (same subject / same author / top lists): id, name, cover and its corner
 * text (superscript).
 */
public class RecommendBean {

    private String bigbook_id;
    private String bigbook_name;
    private String coverurl;
    public String superscript;

    public String getBigbook_id() {
        return bigbook_id;
    }

    public String getBigbook_name() {
        return bigbook_name;
    }

    public String getCoverurl() {
        return coverurl;
    }
}
