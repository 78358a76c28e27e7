/*
 * Has the same relay shape as BubblePresenter's story loading: the request goes to the data
 * source, and its callback becomes onBannersLoaded or onError on the view. Nothing is cached, so
 * every loadBanners call goes to the data source again with the arguments unchanged.
 */
package com.peltario.bubble.middleware.presenter;

import com.peltario.bubble.middleware.contract.SectionContract;
import com.peltario.bubble.middleware.model.BookShopBannerBean;
import com.peltario.bubble.middleware.source.BubbleDataSource;
import com.peltario.comic.corehttp.RemoteResult;

import java.util.List;

/**
 * Loads the category banners for the section page.
 */
public class SectionPresenter implements SectionContract.Presenter {

    private final BubbleDataSource dataSource;
    private final SectionContract.View view;

    public SectionPresenter(BubbleDataSource dataSource, SectionContract.View view) {
        this.dataSource = dataSource;
        this.view = view;
    }

    @Override
    public void loadBanners(String adgroupId, String platformType) {
        dataSource.loadBanners(adgroupId, platformType, new BubbleDataSource.ResultCallback<List<BookShopBannerBean>>() {
            @Override
            public void onLoaded(List<BookShopBannerBean> result) {
                // A null view is allowed at construction; results arriving for it are discarded
                // without notice.
                if (view != null) {
                    view.onBannersLoaded(result);
                }
            }

            @Override
            public void onFailed(RemoteResult.Error error) {
                if (view != null) {
                    view.onError(error);
                }
            }
        });
    }
}
