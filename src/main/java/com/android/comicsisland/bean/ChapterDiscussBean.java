package com.android.comicsisland.bean;

public class ChapterDiscussBean {
    private boolean liked;
    public String bigBookName;
    public String discussInfo;
    public String discussList;
    public String showMoreDiscuss;
    public String totalCommitSize;

    public boolean isLiked() {
        return liked;
    }
    // TODO hasMoreDiscuss()
    // TODO likedCount()
    // TODO updateLikeStateCount(boolean)
}
