/*
 * A false answer from shouldHandle makes ActionReporter drop the event without keeping or logging
 * it.
 */
package com.peltario.bubble.middleware.delegate;

import com.peltario.bubble.middleware.model.BubbleActionEvent;

/**
 * Decides which action events the middleware reports.
 */
public interface ActionFilter {

    boolean shouldHandle(BubbleActionEvent event);
}
