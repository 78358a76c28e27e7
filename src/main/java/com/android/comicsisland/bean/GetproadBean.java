/*
 * Public string fields for one advert, no logic. starttime, endtime and deletetime are text, and
 * isdelete is a string flag, so callers parse the times and compare the flag as text to decide
 * whether to show the advert.
 */
package com.android.comicsisland.bean;

/**
 * A bookshelf advert (getproad), also as the ADVERT_INFO table keeps it: what it shows, what a
 * tap opens (targetmethod/targetargument), when it runs, and whether the user closed it
 * (isdelete, deletetime).
 */
public class GetproadBean {

    public String id;
    public String title;
    public String name;
    public String description;
    public String cornermark;
    public String imageurl;
    public String targetmethod;
    public String targetargument;
    public String starttime;
    public String endtime;
    public String isdelete;
    public String deletetime;
}
