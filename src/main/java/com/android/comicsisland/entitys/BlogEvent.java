/*
 * Every constructor funnels into the three-argument one, which copies type, id and value into all
 * their alias fields at once, so whichever alias a receiver reads matches at construction. The
 * fields are public and can drift apart if changed later.
 */
package com.android.comicsisland.entitys;

/**
 * EventBus message about a blog changed on one screen, so that lists elsewhere update their row.
 * type (also read as eventType) says what changed, e.g. 1 praise, 4 reply, 5 deleted, 6 new post,
 * 7 collection, 8 follow, 9/10 list actions, 11 chapter discussion, 12/13/14 topic pinned, removed,
 * unpinned. id (also read as blogId / targetId) names the blog (or book/part); value (also subId)
 * carries the extra argument.
 */
public class BlogEvent {

    public int type;
    public int eventType;
    public String id;
    public String blogId;
    public String targetId;
    public String value;
    public String subId;
    public String praised;
    public String praiseCount;

    public BlogEvent(int type) {
        // Both id and value stay null in this form.
        this(null, type, null);
    }

    public BlogEvent(int type, String id) {
        this(id, type, null);
    }

    public BlogEvent(String id, int type, String value) {
        this.type = type;
        this.eventType = type;
        this.id = id;
        this.blogId = id;
        this.targetId = id;
        this.value = value;
        this.subId = value;
    }

    /** A praise change: the blog's new praised state ("1"/"0") and praise count. */
    public BlogEvent(String id, int type, String praised, String praiseCount) {
        // The praised flag also becomes value and subId. For example, ("42", 1, "1", "10") gives
        // value "1", subId "1", praised "1" and praiseCount "10".
        this(id, type, praised);
        this.praised = praised;
        this.praiseCount = praiseCount;
    }
}
