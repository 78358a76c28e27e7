/*
 * Bundles what the end-of-chapter block needs. The like state lives in discussInfo as Strings, and
 * isLiked, likedCount and updateLikeStateCount read and rewrite those strings, so the block can
 * change the count locally after a tap.
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * The discussion shown at the end of a chapter in the reader: the chapter's like state and
 * counts (discussInfo), the first comments (discussList, at most 3 when there are more), the
 * total number of comments and whether there are more than shown.
 */
public class ChapterDiscussBean {

    public PartDiscussInfo discussInfo;
    public List<BlogListBean> discussList;
    public int totalCommitSize;
    public boolean showMoreDiscuss;
    public String bigBookName;

    /** Whether the current user liked the chapter (praisestatus "1"). */
    public boolean isLiked() {
        return discussInfo != null && "1".equals(discussInfo.praisestatus);
    }

    public int likedCount() {
        // Null info, a null count or unparsable text all give 0, and surrounding spaces are
        // trimmed.
        if (discussInfo == null || discussInfo.praisenum == null) {
            return 0;
        }
        try {
            return Integer.parseInt(discussInfo.praisenum.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Records the like state that the host reported after a tap: the count goes up by one when
     * the chapter becomes liked and down by one when the like is taken back. Returns the count.
     */
    public int updateLikeStateCount(boolean liked) {
        int count = likedCount();
        // Nothing changes when there is no info to update or the state already matches the report,
        // so a repeated report never counts twice.
        if (discussInfo == null || liked == isLiked()) {
            return count;
        }
        // Example: 5 likes with liked true gives 6, and 0 likes with liked false stays 0 rather
        // than -1.
        count = liked ? count + 1 : Math.max(0, count - 1);
        discussInfo.praisestatus = liked ? "1" : "0";
        discussInfo.praisenum = String.valueOf(count);
        return count;
    }

    public boolean hasMoreDiscuss() {
        return showMoreDiscuss;
    }
}
