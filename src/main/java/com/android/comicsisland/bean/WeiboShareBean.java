/*
 * Plain holder of one share menu entry; icon is a resource id.
 */
package com.android.comicsisland.bean;

/**
 * A share target of the blog menus: identifier, name shown and icon (drawable resource).
 */
public class WeiboShareBean {

    public String platformIdent;
    public String shareName;
    public int icon;
}
