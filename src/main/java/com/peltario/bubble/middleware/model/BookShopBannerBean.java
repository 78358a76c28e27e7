/*
 * Plain data holder with public string fields and no logic; any field not filled in stays null.
 */
package com.peltario.bubble.middleware.model;

import java.io.Serializable;

/**
 * One entry of the getproad answer, shown as a category tile in the bubble section page.
 */
public class BookShopBannerBean implements Serializable {

    public String id;
    public String title;
    public String name;
    public String description;
    public String imageurl;
    public String targetmethod;
    public String targetargument;
}
