/*
 * Declares the database-backed operations: collections are keyed by user and book id, bookmarks by
 * file name. The bookmark save and delete report success as a boolean, while collection changes
 * report nothing. Deleting a collected novel takes only the book id, with no user.
 */
package com.android.comicsisland.story.service;

import com.android.comicsisland.bean.story.StoryBean;
import com.peltario.txtreaderlib.viewer.model.BookUrl;
import com.peltario.txtreaderlib.viewer.model.PageContent;

/**
 * Local side of the novel service: the collected novels and the reading bookmarks kept in the
 * app's database.
 */
public interface StoryLocalService {

    boolean isStoryCollectied(String userId, String bookId);

    void collectStroy(String userId, StoryBean storyBean);

    void deleteCollectStory(String bookId);

    void updateCollectStroy(String userId, StoryBean storyBean);

    StoryBean queryCollectStroy(String userId, String bookId);

    PageContent loadFileLastBookmark(String fileName);

    boolean saveFileLastBookmark(String fileName, BookUrl bookUrl);

    boolean deleteFileLastBookmark(String fileName);
}
