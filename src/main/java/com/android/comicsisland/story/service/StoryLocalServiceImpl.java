/*
 * Keeps a user's collected stories and per-file reading bookmarks by passing each request to
 * StoryCollectDbOperator, always through the single DatabaseOperator held by GlobalStoryApi. The
 * collection methods use that operator as it is, while the three bookmark methods first check it
 * is non-null and open it if it is closed. None of the collection queries pass userId on, so
 * stored collections are keyed by book id alone.
 */
package com.android.comicsisland.story.service;

import android.text.TextUtils;

import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.db.StoryCollectDbOperator;
import com.peltario.txtreaderlib.viewer.model.BookUrl;
import com.peltario.txtreaderlib.viewer.model.PageContent;

public class StoryLocalServiceImpl implements StoryLocalService {

    @Override
    public boolean isStoryCollectied(String userId, String bookId) {
        // userId is accepted but not used: a book counts as collected if its bookId is stored,
        // whoever asks.
        return StoryCollectDbOperator.hasCollect(GlobalStoryApi.instance().getDbo(),bookId);
    }

    @Override
    public void collectStroy(String userId, StoryBean storyBean) {
        // A null or empty userId, or a null bean, skips the insert silently, so a caller cannot
        // tell a skipped collect from a successful one.
        if(!TextUtils.isEmpty(userId) && storyBean != null) {
            StoryCollectDbOperator.insertStoryCollect(GlobalStoryApi.instance().getDbo(),storyBean);
        }
    }

    @Override
    public void deleteCollectStory(String bookId) {
        StoryCollectDbOperator.deleteCollectData(GlobalStoryApi.instance().getDbo(),bookId);
    }

    @Override
    public void updateCollectStroy(String userId, StoryBean storyBean) {
        StoryCollectDbOperator.updateStoryCollect(GlobalStoryApi.instance().getDbo(),storyBean);
    }

    @Override
    public StoryBean queryCollectStroy(String userId, String bookId) {
        return StoryCollectDbOperator.getStoryCollect(GlobalStoryApi.instance().getDbo(),bookId);
    }

    @Override
    public PageContent loadFileLastBookmark(String fileName) {
        PageContent pageContent = null;
        DatabaseOperator dbo = GlobalStoryApi.instance().getDbo();
        // A missing operator or a null fileName returns null, which is also the result when no
        // bookmark is stored for that path.
        if (dbo != null && fileName != null) {
            // The shared operator may have been closed elsewhere, so it is reopened before the
            // query rather than failing on a closed database.
            if (!dbo.isOpen()) {
                dbo.open();
            }
            BookUrl bookUrl = StoryCollectDbOperator.getBookUrlByFullPath(dbo, fileName);
            if (bookUrl != null) {
                // Only the page position of the stored BookUrl is returned; the rest of the record
                // is dropped.
                pageContent = bookUrl.content;
            }
        }
        return pageContent;
    }

    @Override
    public boolean saveFileLastBookmark(String fileName, BookUrl BookUrl) {
        boolean result = false;
        DatabaseOperator dbo = GlobalStoryApi.instance().getDbo();
        // fileName only gates the save: the record written is the BookUrl argument, so its own
        // path decides which bookmark is stored.
        if (dbo != null && fileName != null) {
            if (!dbo.isOpen()) {
                dbo.open();
            }
            result = StoryCollectDbOperator.saveBookUrl(dbo, BookUrl);
        }
        return result;
    }

    @Override
    public boolean deleteFileLastBookmark(String fileName) {
        boolean result = false;
        DatabaseOperator dbo = GlobalStoryApi.instance().getDbo();
        // Unlike load and save, an empty fileName is also refused here, returning false without
        // touching the database.
        if (dbo != null && !TextUtils.isEmpty(fileName)) {
            if (!dbo.isOpen()) {
                dbo.open();
            }
            result = StoryCollectDbOperator.deleteBookUrl(dbo, fileName);
        }
        return result;
    }

}
