/*
 * Plain holder of public strings. targetmethod and targetargument together form the click target,
 * as they do in BookShopBannerBean, and descriptionweb holds the HTML form of the text.
 */
package com.android.comicsisland.bean;

/**
 * An entry of a special topic / book list description: title, cover, text (description, or HTML
 * in descriptionweb), its click target, the author's profile and the collect count.
 */
public class TopicDetailBean {

    public String title;
    public String coverurl;
    public String description;
    public String descriptionweb;
    public String targetmethod;
    public String targetargument;
    public String screenname;
    public String profileimageurl;
    public String usertype;
    public String collectcount;
}
