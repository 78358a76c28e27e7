/*
 * Declares the operations both the remote and the local source implement, plus the callback type
 * they answer with. The history operations come in twin pairs whose defaults only forward to each
 * other, so an implementation has to override at least one member of each pair, and the direct and
 * callback forms separately. BubbleRepository overrides findHistory, listHistory and
 * deleteHistory.
 */
package com.peltario.bubble.middleware.source;

import com.peltario.bubble.middleware.model.BookShopBannerBean;
import com.peltario.bubble.middleware.model.BubbleHistoryBean;
import com.peltario.bubble.middleware.model.BubbleInfoBean;
import com.peltario.bubble.middleware.model.BubbleStoryBean;
import com.peltario.comic.corehttp.RemoteResult;

import java.util.List;

/**
 * Where bubble stories, banners, story details and reading history come from. The remote source
 * serves the lists and details, the local one the history; the history calls exist under two
 * names each (load/get/clear and find/list/delete), one answering through the other.
 */
public interface BubbleDataSource {

    /**
     * Answer of an asynchronous call: onLoaded / onResult with the value, onFailed with the error.
     */
    abstract class ResultCallback<T> {
        public abstract void onLoaded(T result);

        /**
         * Empty by default, so a callback that does not override it ignores failures.
         */
        public void onFailed(RemoteResult.Error error) {
        }

        /**
         * Forwards to onLoaded, so a subclass only has to implement onLoaded for both entry points
         * to work.
         */
        public void onResult(T result) {
            onLoaded(result);
        }
    }

    void loadStories(String uid, String type, String categoryId, String specialId, int pageNo, int pageSize,
                     ResultCallback<List<BubbleStoryBean>> callback);

    void loadBanners(String adgroupId, String platformType, ResultCallback<List<BookShopBannerBean>> callback);

    void loadBubbleInfo(String uid, String reactnovelid, ResultCallback<BubbleInfoBean> callback);

    void saveHistory(String uid, BubbleHistoryBean historyBean);

    /**
     * Forms with a ResultCallback answer through it, while the forms without one return their
     * value directly.
     */
    default void loadHistoryList(String uid, ResultCallback<List<BubbleHistoryBean>> callback) {
        listHistory(uid, callback);
    }

    default void listHistory(String uid, ResultCallback<List<BubbleHistoryBean>> callback) {
        loadHistoryList(uid, callback);
    }

    /**
     * The parameter order differs from findHistory: storyId comes first here, and the forwarding
     * swaps it back.
     */
    default void loadHistory(String storyId, String uid, ResultCallback<BubbleHistoryBean> callback) {
        findHistory(uid, storyId, callback);
    }

    default void findHistory(String uid, String id, ResultCallback<BubbleHistoryBean> callback) {
        loadHistory(id, uid, callback);
    }

    default BubbleHistoryBean getHistory(String uid, String storyId) {
        return findHistory(uid, storyId);
    }

    default BubbleHistoryBean findHistory(String uid, String id) {
        return getHistory(uid, id);
    }

    default List<BubbleHistoryBean> getHistoryList(String uid) {
        return listHistory(uid);
    }

    default List<BubbleHistoryBean> listHistory(String uid) {
        return getHistoryList(uid);
    }

    default void clearHistory(String uid) {
        deleteHistory(uid);
    }

    default void deleteHistory(String uid) {
        clearHistory(uid);
    }
}
