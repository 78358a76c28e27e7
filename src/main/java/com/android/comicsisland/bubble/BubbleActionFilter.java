/*
 * Decides which bubble action events the middleware handles: a null event is rejected, and
 * otherwise the outcome depends only on the event's numeric action code.
 */
package com.android.comicsisland.bubble;

import com.peltario.bubble.middleware.delegate.ActionFilter;
import com.peltario.bubble.middleware.model.BubbleActionEvent;

public class BubbleActionFilter implements ActionFilter {

    @Override
    public boolean shouldHandle(BubbleActionEvent event) {
        if (event == null) {
            return false;
        }

        boolean shouldHandle = false;
        int action = event.action;
        // Every action except 7 is handled
        if (action == 0 || action == 1 || action == 2 || action == 3 || action == 4 || action == 5 || action == 6
                || action == 100 || action == 101 || action == 102 || action == 104 || action == 103
                || action == 102 || action == 105 || action == 106 || action != 7) {
            // Example: action 8 fails every equality test but passes the final inequality, so it
            // is handled, while action 7 fails every test and stays false.
            shouldHandle = true;
        }
        return shouldHandle;
    }

}
