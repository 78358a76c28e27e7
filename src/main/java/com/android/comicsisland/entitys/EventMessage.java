/*
 * Each constructor routes the target through setTarget, which copies it into all four name fields
 * so a receiver matches on whichever one it reads.
 */
package com.android.comicsisland.entitys;

/**
 * EventBus message addressed to one screen by its simple class name (target; also read as
 * sender / source / className by the receivers). The two-string form carries a tag or JSON text
 * (action, tag and data all hold it); the (target, what, data) form carries a numeric code
 * (what, also read as eventType) and its text.
 */
public class EventMessage {

    public String target;
    public String sender;
    public String source;
    public String className;
    public String action;
    public String tag;
    public String data;
    public int what;
    public int eventType;

    /**
     * In this form, what and eventType stay 0.
     */
    public EventMessage(String target, String action) {
        setTarget(target);
        this.action = action;
        this.tag = action;
        this.data = action;
    }

    /**
     * In this form, action and tag stay null; only data carries the text.
     */
    public EventMessage(String target, int what, String data) {
        setTarget(target);
        this.what = what;
        this.eventType = what;
        this.data = data;
    }

    /**
     * Keeps the four aliases equal at construction. They are public, so later direct assignments
     * can still make them differ.
     */
    private void setTarget(String target) {
        this.target = target;
        this.sender = target;
        this.source = target;
        this.className = target;
    }
}
