/*
 * Carries one row's adverts as a list set by setAdPositions and read back through getBannerList.
 * The list is null until set and is stored as the same instance it was given.
 */
package com.android.comicsisland.entitys;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.IndexTopicBean;

import java.util.List;

/**
 * A row of several adverts (carousel / top ad) of a recommend page section.
 */
public class AdPositionEntity extends IndexTopicBean {

    private List<BookShopBannerBean> adPositions;

    public AdPositionEntity(int topicType) {
        super(topicType);
    }

    public void setAdPositions(List<BookShopBannerBean> adPositions) {
        this.adPositions = adPositions;
    }

    public List<BookShopBannerBean> getBannerList() {
        return adPositions;
    }
}
