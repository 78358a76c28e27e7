/*
 * Plain holder of two public strings with no logic.
 */
package com.android.comicsisland.bean;

/**
 * Title and url of a comic share, from the share configuration.
 */
public class ShareBean {

    public String shareTitle;
    public String shareUrl;
}
