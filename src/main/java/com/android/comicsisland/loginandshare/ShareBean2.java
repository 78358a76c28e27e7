/*
 * Holds what one share request needs: a target type, link URL, title, subtitle and image URL. It
 * is Serializable so that ShareManager can pass it to ShareFBActivity as an Intent extra.
 */
package com.android.comicsisland.loginandshare;

import java.io.Serializable;

public class ShareBean2 implements Serializable {

    /**
     * ShareFBActivity acts only on 1 and 2, and any other value shares nothing.
     */
    private int type;//1 facebook 2 messenger
    private String imageUrl;
    private String url;
    private String title;
    private String subtitle;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
