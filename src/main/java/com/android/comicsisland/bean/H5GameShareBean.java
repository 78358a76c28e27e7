/*
 * Four public strings holding a share request as given; nothing is checked or defaulted here.
 */
package com.android.comicsisland.bean;

/** What an H5 game page asks to share: title, text, link and cover image. */
public class H5GameShareBean {

    public String shareTitle;
    public String shareContent;
    public String shareUrl;
    public String coverUrl;
}
