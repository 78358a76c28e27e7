/*
 * Plain holder of the version offer; version stays a string and is not parsed here.
 */
package com.android.comicsisland.bean;

/**
 * The newest app version the server offers: version name ("x.y.z"), release notes and the
 * package (apk) url.
 */
public class VersionInfoBean {

    public String version;
    public String releasenotes;
    public String packageurl;
}
