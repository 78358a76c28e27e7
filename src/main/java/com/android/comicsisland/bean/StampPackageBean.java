/*
 * Plain holder. id is an int, while downloadnum and version are strings, so comparing versions
 * means comparing text.
 */
package com.android.comicsisland.bean;

/**
 * A sticker (stamp) package the server offers: id, name, description, pictures, download url,
 * download count and version.
 */
public class StampPackageBean {

    public int id;
    public String name;
    public String detail;
    public String smallpicurl;
    public String bigpicurl;
    public String detailpicurl;
    public String downloadurl;
    public String downloadnum;
    public String version;
}
