/*
 * Two public strings; version stays text, so comparing versions means comparing strings unless a
 * caller parses them.
 */
package com.android.comicsisland.bean;

/** The H5 game tied to a comic's detail page: its url and version (a new version marks it new again). */
public class H5DetailBean {

    public String h5url;
    public String version;
}
