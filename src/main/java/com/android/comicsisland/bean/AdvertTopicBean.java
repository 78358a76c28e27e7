/*
 * Has no setters, so the fields are only read through the getters. A key missing from the answer
 * leaves its field null, or 0 for adviewtype, which then matches none of the known layouts.
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * An advert topic of the store home: its name and icon for the header, the ad positions
 * (adpositionlist) and how they are shown (adviewtype: 1 banners, 2 carousel, 3 rounded
 * banners, 4 top ad).
 */
public class AdvertTopicBean {

    private String name;
    private String icon;
    private int adviewtype;
    private List<BookShopBannerBean> adpositionlist;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getAdviewtype() {
        return adviewtype;
    }

    public List<BookShopBannerBean> getAdpositionlist() {
        return adpositionlist;
    }
}
