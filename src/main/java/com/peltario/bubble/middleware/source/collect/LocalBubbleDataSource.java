/*
 * Serves the history part of BubbleDataSource from the on-device story table. Each history call
 * gets the StoryCollectDao singleton with the application context and delegates to it. The
 * callback variants run the query synchronously on the caller's thread and invoke the callback
 * before they return.
 */
package com.peltario.bubble.middleware.source.collect;

import com.peltario.bubble.middleware.App;
import com.peltario.bubble.middleware.model.BookShopBannerBean;
import com.peltario.bubble.middleware.model.BubbleHistoryBean;
import com.peltario.bubble.middleware.model.BubbleInfoBean;
import com.peltario.bubble.middleware.model.BubbleStoryBean;
import com.peltario.bubble.middleware.source.BubbleDataSource;

import java.util.List;

public class LocalBubbleDataSource implements BubbleDataSource {

    private static LocalBubbleDataSource instance;
    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static LocalBubbleDataSource getInstance() {
        if (instance == null) {
            instance = new LocalBubbleDataSource();
        }
        return instance;
    }

    @Override
    public void loadBubbleInfo(String uid, String token, ResultCallback<BubbleInfoBean> callback) {

    }

    @Override
    public void saveHistory(String uid, BubbleHistoryBean bean) {
        // A null bean is ignored, because saving reads its fields.
        if (bean == null) {
            return;
        }
        StoryCollectDao.getInstance(App.getContext()).saveCollect(uid, bean);
    }

    @Override
    public BubbleHistoryBean findHistory(String uid, String id) {
        // A null id returns null without touching the database.
        if (id == null) {
            return null;
        }
        return StoryCollectDao.getInstance(App.getContext()).findCollect(uid, id);
    }

    @Override
    public void findHistory(String uid, String id, ResultCallback<BubbleHistoryBean> callback) {
        // When id or callback is null the callback is never invoked, so a caller waiting on it
        // gets no result.
        if (id != null && callback != null) {
            callback.onResult(findHistory(uid, id));
        }
    }

    @Override
    public void listHistory(String uid, ResultCallback<List<BubbleHistoryBean>> callback) {
        // The list handed to the callback can be null when the DAO's cursor is null.
        if (callback != null) {
            callback.onResult(listHistory(uid));
        }
    }

    @Override
    public List<BubbleHistoryBean> listHistory(String uid) {
        // Returns every row the DAO's listCollects reads from the table.
        return StoryCollectDao.getInstance(App.getContext()).listCollects(uid);
    }

    @Override
    public void deleteHistory(String uid) {
        // Removes the rows whose uid column equals uid.
        StoryCollectDao.getInstance(App.getContext()).deleteCollects(uid);
    }

    @Override
    public void loadStories(String version, String token, String sort, String direct, int offset, int limit, ResultCallback<List<BubbleStoryBean>> callback) {

    }

    @Override
    public void loadBanners(String token, String os, ResultCallback<List<BookShopBannerBean>> callback) {

    }

}
