package com.android.comicsisland.listener.reader;

import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ChapterDiscussBean;
import com.zenririo.comicsreader.reader.setting.PagerType;
import com.zenririo.comicsreader.reader.setting.Status;

/**
 * What a comic reader screen does for the reader view: turning pages and chapters, the menu, the
 * comments shown between chapters. DiscussPagerListener passes the reader's events on through the
 * first group of methods; the two reader screens (ComicPicReadActivity, LocalPicReadActivity)
 * name their handlers differently, so each of those methods calls the handlers of both, and each
 * screen overrides the ones it has.
 */
public interface ComicsReaderListener extends BlogActionListener {

    // ---- events passed on by DiscussPagerListener ----

    default void nextPage() {
        onNextPager();
        onNextPagerTap();
    }

    default void prevPage() {
        onPreviousPager();
        onPreviousPagerTap();
    }

    default void toggleMenu() {
        onReaderTap();
        onCenterTap();
    }

    default boolean showLastPageTip(String chapterId, int screenWidth) {
        return false;
    }

    default boolean showFirstPageTip(String chapterId, int screenWidth) {
        return false;
    }

    default boolean nextChapter(String chapterId, int chapterIndex) {
        return false;
    }

    default boolean prevChapter(String chapterId, int chapterIndex) {
        return false;
    }

    /** The reader moved to another chapter. */
    default void notifyQualityChanged(String chapterId, String chapterName, int chapterIndex) {
        onChapterChanged(chapterId, chapterName, chapterIndex);
    }

    /** The reader shows another page. */
    default void notifyPagerChanged(String chapterId, String chapterName, int chapterIndex,
                                    String pagerId, int pagerIndex, int totalPager) {
        onPagerChanged(chapterId, chapterName, chapterIndex, pagerId, pagerIndex, totalPager);
    }

    /** Loading state of a page. */
    default void notifyPagerLoading(Status status, String chapterId, String pagerId, int totalPager) {
        onStatusChanged(status, chapterId, pagerId, totalPager);
        onLoadingFailed(status, chapterId, pagerId, totalPager);
    }

    /** A page view of the given type was bound. */
    default void notifyBindingView(PagerType type, Object viewHolder, String chapterId, int chapterIndex, int pagerIndex) {
        onPagerBound(type, viewHolder, chapterId, chapterIndex, pagerIndex);
        onReaderEvent(type, viewHolder, chapterId, chapterIndex, pagerIndex);
    }

    ChapterDiscussBean getChapterDiscuss(String chapterId);

    default void showWriteComment(String chapterId) {
    }

    default void updateDiscuss(String chapterId, String name) {
    }

    default void showBlogDetail(String chapterId, BlogListBean blog) {
    }

    default boolean setLiked(String chapterId, boolean liked) {
        return false;
    }

    default boolean isBlogLiked(String chapterId, BlogListBean blog) {
        return blog != null && blog.isLiked();
    }

    default boolean toggleBlogLike(String chapterId, BlogListBean blog) {
        return false;
    }

    default void openMoreDiscuss(String chapterId) {
    }

    // ---- clicks in the comment list (DiscussListAdapter, BlogListAdapter.BlogItemClickListener) ----

    default void onBlogClick(String chapterId, BlogListBean blog) {
        showBlogDetail(chapterId, blog);
    }

    default boolean onLikeClick(String chapterId, BlogListBean blog) {
        return toggleBlogLike(chapterId, blog);
    }

    default void onCommentClick(String chapterId, BlogListBean blog) {
        openBlogReply(chapterId, blog);
    }

    default void onUserClick(String userId, String chapterId) {
        openTalentDetail(userId, chapterId);
    }

    // ---- handlers of the reader screens ----

    default void onNextPager() {
    }

    default void onPreviousPager() {
    }

    default void onReaderTap() {
    }

    default void onNextPagerTap() {
    }

    default void onPreviousPagerTap() {
    }

    default void onCenterTap() {
    }

    default boolean loadNextChapter(String chapterId, int chapterIndex) {
        return false;
    }

    default boolean loadPrevChapter(String chapterId, int chapterIndex) {
        return false;
    }

    default void onReaderSettingClick(String chapterId, String chapterName, int chapterIndex) {
    }

    default void onPagerChanged(String chapterId, String chapterName, int chapterIndex,
                                String pagerId, int pagerIndex, int totalPager) {
    }

    default void onPagerBound(PagerType type, Object viewHolder, String chapterId, int chapterIndex, int pagerIndex) {
    }

    default void onReaderEvent(PagerType type, Object data, String chapterName, int pagerIndex, int totalPager) {
    }

    default void onStatusChanged(Status status, String chapterId, String pagerId, int totalPager) {
    }

    /** Loading state of a page, under ComicPicReadActivity's name (it acts on failures only). */
    default void onLoadingFailed(Status status, String chapterId, String pagerId, int pagerIndex) {
    }

    default void onChapterChanged(String chapterId, String chapterName, int chapterIndex) {
    }

    default void onChapterEmpty(String chapterId) {
    }

    default void onPageLoaded(String chapterId, String pagerId) {
    }

    default void onBlogLoaded(String chapterId, BlogListBean blog) {
    }

    default void onRequestFinished(String chapterId) {
    }

    default boolean onLoadFlag(String chapterId, boolean hasData) {
        return false;
    }

    default boolean onBlogChecked(String chapterId, BlogListBean blog) {
        return false;
    }

    default boolean onBlogRejected(String chapterId, BlogListBean blog) {
        return false;
    }

    default boolean canPreloadPrevious(String chapterId, int totalPager) {
        return true;
    }

    default boolean canPreloadNext(String chapterId, int totalPager) {
        return true;
    }

    default boolean canPreloadCurrent(String chapterId, int totalPager) {
        return true;
    }

    default boolean canShowPager(String source, int pagerIndex) {
        return true;
    }

    default void openTalentDetail(String userId, String userAvatar) {
    }

    default boolean openBlogReply(String chapterId, BlogListBean blog) {
        return false;
    }
}
