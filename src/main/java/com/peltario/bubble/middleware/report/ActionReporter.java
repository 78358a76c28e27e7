/*
 * Filters, stores and logs action events, with report and onEvent sharing one path. Accepted
 * events go into a bounded list guarded by its own lock, and getReportedEvents hands out a
 * snapshot of that list.
 */
package com.peltario.bubble.middleware.report;

import com.peltario.bubble.middleware.delegate.ActionFilter;
import com.peltario.bubble.middleware.model.BubbleActionEvent;
import com.peltario.comic.commonlib.util.LogUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records the bubble action events that the host's filter accepts. Events posted on the
 * middleware's event bus arrive through onEvent.
 */
public class ActionReporter {

    private static final String TAG = "ActionReporter";
    /**
     * At 200 kept events the oldest is removed before the new one is added, so the list never
     * grows past 200.
     */
    private static final int MAX_KEPT = 200;

    private final ActionFilter filter;
    private final List<BubbleActionEvent> reported = new ArrayList<>();

    public ActionReporter(ActionFilter filter) {
        this.filter = filter;
    }

    public void report(BubbleActionEvent event) {
        if (event == null) {
            return;
        }
        // With no filter, every non-null event is accepted.
        if (filter != null && !filter.shouldHandle(event)) {
            return;
        }
        synchronized (reported) {
            if (reported.size() >= MAX_KEPT) {
                reported.remove(0);
            }
            reported.add(event);
        }
        LogUtils2.info(TAG, "action " + event.action);
    }

    /**
     * Event-bus subscriber: events posted by the screens are reported like direct calls.
     */
    public void onEvent(BubbleActionEvent event) {
        report(event);
    }

    public List<BubbleActionEvent> getReportedEvents() {
        synchronized (reported) {
            // The copy is taken under the lock and wrapped read-only, so callers can iterate it
            // while new events keep arriving.
            return Collections.unmodifiableList(new ArrayList<>(reported));
        }
    }
}
