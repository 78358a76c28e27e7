/*
 * The constructor sets only the icon and title; count stays null until the unread number is set.
 */
package com.android.comicsisland.bean;

/**
 * A row of the message rings list: icon, title and unread count.
 */
public class RingListBean {

    public int imageResid;
    public String title;
    public String count;

    public RingListBean(int imageResid, String title) {
        this.imageResid = imageResid;
        this.title = title;
    }
}
