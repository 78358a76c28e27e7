/*
 * Forwards list requests to the data source and relays its callback to the view, while history
 * reads and writes are direct calls that return at once. historyList is a one-shot cache:
 * reloadHistory fills it, the next getHistoryList hands it out and empties it, and saveHistory
 * empties it as well.
 */
package com.peltario.bubble.middleware.presenter;

import com.peltario.bubble.middleware.contract.BubbleContract;
import com.peltario.bubble.middleware.model.BubbleHistoryBean;
import com.peltario.bubble.middleware.model.BubbleStoryBean;
import com.peltario.bubble.middleware.source.BubbleDataSource;
import com.peltario.comic.corehttp.RemoteResult;

import java.util.List;

/**
 * Loads story pages for the view and reads/writes the reading history. The view may be null when
 * only the history is used.
 */
public class BubblePresenter implements BubbleContract.Presenter {

    private final BubbleDataSource dataSource;
    private final BubbleContract.View view;
    /**
     * Null means the list is read from the data source on demand; a value is never kept across two
     * getHistoryList calls.
     */
    private List<BubbleHistoryBean> historyList;

    public BubblePresenter(BubbleDataSource dataSource, BubbleContract.View view) {
        this.dataSource = dataSource;
        this.view = view;
    }

    @Override
    public void loadStories(String uid, String type, String categoryId, String specialId, int pageNo, int pageSize) {
        dataSource.loadStories(uid, type, categoryId, specialId, pageNo, pageSize,
                new BubbleDataSource.ResultCallback<List<BubbleStoryBean>>() {
                    @Override
                    public void onLoaded(List<BubbleStoryBean> result) {
                        // The null check lets a presenter built without a view still issue loads;
                        // the result is then dropped.
                        if (view != null) {
                            view.onStoriesLoaded(result);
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

    @Override
    public BubbleHistoryBean getHistory(String uid, String storyId) {
        return dataSource.findHistory(uid, storyId);
    }

    @Override
    public void saveHistory(String uid, BubbleHistoryBean history) {
        dataSource.saveHistory(uid, history);
        // Emptied so that a list read after the save reflects it instead of an older cached copy.
        historyList = null;
    }

    @Override
    public void reloadHistory(String uid) {
        historyList = dataSource.listHistory(uid);
    }

    @Override
    public List<BubbleHistoryBean> getHistoryList(String uid) {
        // Example: reloadHistory(u) followed by getHistoryList(u) returns the preloaded list
        // without a second read; another getHistoryList(u) reads again.
        if (historyList == null) {
            reloadHistory(uid);
        }
        List<BubbleHistoryBean> list = historyList;
        // read afresh next time, the reader may have moved on meanwhile
        historyList = null;
        return list;
    }
}
