/*
 * Post-list click callbacks. Only `onUserClick` and `onBlogClick` must be implemented; every other
 * action has a default. Some defaults forward to differently named hooks, so a listener overriding
 * either name receives the click.
 */
package com.android.comicsisland.listener.reader;

import com.android.comicsisland.bean.BlogListBean;

/**
 * Clicks in a list of posts (adapter.BlogListAdapter). The screens that listen name some of the
 * actions differently; the adapter's calls reach them through the default methods.
 */
public interface BlogActionListener {

    void onUserClick(String userId, String targetId);

    void onBlogClick(String targetId, BlogListBean blog);

    /** The text of a post was clicked: opens the replies. */
    default void onCommentClick(String targetId, BlogListBean blog) {
        // `onReplyClick`'s result is ignored here. Both the reply hook and the one-argument
        // `onCommentClick` overload run, reply first.
        onReplyClick(targetId, blog);
        onCommentClick(targetId);
    }

    default void onCommentClick(String targetId) {
    }

    /** The like count of a post was clicked; the listener updates the post's like state. */
    default boolean onLikeClick(String targetId, BlogListBean blog) {
        // The result is whatever `onPraiseClick` returns, which is false unless overridden.
        return onPraiseClick(targetId, blog);
    }

    default boolean onPraiseClick(String targetId, BlogListBean blog) {
        return false;
    }

    default boolean onReplyClick(String targetId, BlogListBean blog) {
        return false;
    }

    default boolean onPraiseToggle(String targetId, boolean liked) {
        return false;
    }

    default boolean onCollectClick(String targetId, boolean collected) {
        return false;
    }

    default void onDeleteClick(String targetId) {
    }

    default void onMoreDiscussClick(String targetId) {
    }

    default void onRefreshClick(String targetId) {
    }
}
