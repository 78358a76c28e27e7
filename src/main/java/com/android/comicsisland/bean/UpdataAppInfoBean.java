/*
 * Plain holder of three strings. type must be parsed before it can be compared as a number.
 */
package com.android.comicsisland.bean;

/**
 * The app update the server offers: type (how pressing the update is, as a number), release notes
 * and the package (apk) url.
 */
public class UpdataAppInfoBean {

    public String type;
    public String releasenotes;
    public String packageurl;
}
