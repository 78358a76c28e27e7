/*
 * Five public strings; each count is text, so parse them before adding counts into a badge total.
 */
package com.android.comicsisland.bean;

/**
 * Unread counts of the message rings: notices, replies, mentions, praises and new followers.
 */
public class NoticeListBean {

    public String noticenum;
    public String replynum;
    public String atnum;
    public String praisenum;
    public String follownum;
}
