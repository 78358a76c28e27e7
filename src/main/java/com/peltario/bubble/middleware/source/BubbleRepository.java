/*
 * Routes each call to one of two sources by kind: the three load calls go to remote, and
 * everything about history goes to local. For history it overrides only saveHistory, findHistory,
 * listHistory and deleteHistory; getHistory, getHistoryList, loadHistory, loadHistoryList and
 * clearHistory reach these through the interface defaults.
 */
package com.peltario.bubble.middleware.source;

import com.peltario.bubble.middleware.model.BookShopBannerBean;
import com.peltario.bubble.middleware.model.BubbleHistoryBean;
import com.peltario.bubble.middleware.model.BubbleInfoBean;
import com.peltario.bubble.middleware.model.BubbleStoryBean;

import java.util.List;

/**
 * The data source the screens use: stories, banners and details from the remote source, reading
 * history from the local one.
 */
public class BubbleRepository implements BubbleDataSource {

    /**
     * Only its story, banner and detail calls are used here.
     */
    private final BubbleDataSource remote;
    /**
     * Only its saveHistory, findHistory, listHistory and deleteHistory are called, so it has to
     * implement these itself rather than leave them to the defaults.
     */
    private final BubbleDataSource local;

    public BubbleRepository(BubbleDataSource remote, BubbleDataSource local) {
        this.remote = remote;
        this.local = local;
    }

    @Override
    public void loadStories(String uid, String type, String categoryId, String specialId, int pageNo, int pageSize,
                            ResultCallback<List<BubbleStoryBean>> callback) {
        // The callback is handed on untouched, so its thread and error reporting are whatever the
        // remote source does.
        remote.loadStories(uid, type, categoryId, specialId, pageNo, pageSize, callback);
    }

    @Override
    public void loadBanners(String adgroupId, String platformType, ResultCallback<List<BookShopBannerBean>> callback) {
        remote.loadBanners(adgroupId, platformType, callback);
    }

    @Override
    public void loadBubbleInfo(String uid, String reactnovelid, ResultCallback<BubbleInfoBean> callback) {
        remote.loadBubbleInfo(uid, reactnovelid, callback);
    }

    @Override
    public void saveHistory(String uid, BubbleHistoryBean historyBean) {
        local.saveHistory(uid, historyBean);
    }

    @Override
    public void findHistory(String uid, String id, ResultCallback<BubbleHistoryBean> callback) {
        local.findHistory(uid, id, callback);
    }

    @Override
    public BubbleHistoryBean findHistory(String uid, String id) {
        return local.findHistory(uid, id);
    }

    @Override
    public void listHistory(String uid, ResultCallback<List<BubbleHistoryBean>> callback) {
        local.listHistory(uid, callback);
    }

    @Override
    public List<BubbleHistoryBean> listHistory(String uid) {
        return local.listHistory(uid);
    }

    @Override
    public void deleteHistory(String uid) {
        local.deleteHistory(uid);
    }
}
