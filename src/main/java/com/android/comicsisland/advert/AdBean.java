/*
 * Plain holder of an ad's text, picture and target fields; getCoverUrl returns imageUrl.
 */
package com.android.comicsisland.advert;

/**
 * One native ad of an ad network as the shelf and the store show it.
 */
public class AdBean {
    public String title;
    public String brief;
    public String imageUrl;
    public String targetmethod;
    public String targetargument;

    public String getCoverUrl() {
        return imageUrl;
    }
}
