/*
 * Holds only a banner's image url, null until setImageUrl is called; everything else comes from
 * the base row type.
 */
package com.android.comicsisland.entitys;

import com.android.comicsisland.bean.IndexTopicBean;

/**
 * A single banner row of a recommend page section; its obj is the banner clicked.
 */
public class BannerItemEntity extends IndexTopicBean {

    private String imageUrl;

    public BannerItemEntity(int topicType) {
        super(topicType);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
