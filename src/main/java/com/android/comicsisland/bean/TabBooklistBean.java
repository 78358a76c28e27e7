/*
 * Plain holder. collectcount is a string and needs parsing before any arithmetic.
 */
package com.android.comicsisland.bean;

/**
 * A book list (special) of the book lists tab: id, name, cover and collect count.
 */
public class TabBooklistBean {

    public String specialid;
    public String name;
    public String coverurl;
    public String collectcount;
}
