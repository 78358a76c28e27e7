/*
 * Mirrors BubbleContract for the section page: loadBanners starts a request, and the View later
 * receives either the banner list or the error.
 */
package com.peltario.bubble.middleware.contract;

import com.peltario.bubble.middleware.model.BookShopBannerBean;
import com.peltario.comic.corehttp.RemoteResult;

import java.util.List;

/**
 * The category (section) page: banners shown as tiles.
 */
public interface SectionContract {

    interface View {
        void onBannersLoaded(List<BookShopBannerBean> list);

        void onError(RemoteResult.Error error);
    }

    interface Presenter {
        void loadBanners(String adgroupId, String platformType);
    }
}
