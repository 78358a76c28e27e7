/*
 * Both values are Strings, and groupids is kept as one unsplit text.
 */
package com.android.comicsisland.bean;

/** A realtime click statistics switch from the server: the click type it is for and its group ids. */
public class ClicksInfoBean {

    public String type;
    public String groupids;
}
