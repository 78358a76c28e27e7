/*
 * Pairs the list screen with its presenter: the presenter pushes story pages and failures to the
 * View asynchronously, while the history calls answer directly with a return value.
 */
package com.peltario.bubble.middleware.contract;

import com.peltario.bubble.middleware.model.BubbleHistoryBean;
import com.peltario.bubble.middleware.model.BubbleStoryBean;
import com.peltario.comic.corehttp.RemoteResult;

import java.util.List;

/**
 * Story lists and reading history: what the list screen shows and what its presenter does.
 */
public interface BubbleContract {

    interface View {
        void onStoriesLoaded(List<BubbleStoryBean> list);

        void onError(RemoteResult.Error error);
    }

    interface Presenter {
        /**
         * pageNo and pageSize page the list; the result or error comes back through View, not as a
         * return value.
         */
        void loadStories(String uid, String type, String categoryId, String specialId, int pageNo, int pageSize);

        BubbleHistoryBean getHistory(String uid, String storyId);

        void saveHistory(String uid, BubbleHistoryBean history);

        void reloadHistory(String uid);

        List<BubbleHistoryBean> getHistoryList(String uid);
    }
}
