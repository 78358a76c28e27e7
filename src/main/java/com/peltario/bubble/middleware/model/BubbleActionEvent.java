/*
 * Carries an action code and the moment it happened; ActionReporter stores and logs these events.
 */
package com.peltario.bubble.middleware.model;

/**
 * A user action inside the bubble-story screens, identified by its action code (e.g. 100/101 story
 * opened from a list, 102-104 tabs, 105 category, 106 main screen opened).
 */
public class BubbleActionEvent {

    public int action;
    public long time;

    /**
     * The time is stamped here from the wall clock, in milliseconds, when the event is created
     * rather than when it is reported.
     */
    public BubbleActionEvent(int action) {
        this.action = action;
        this.time = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "BubbleActionEvent{action=" + action + ", time=" + time + "}";
    }
}
