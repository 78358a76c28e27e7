/*
 * A single deferred action that takes no arguments and returns nothing, run through run().
 */
package com.peltario.txtreaderlib.viewer.event;

public interface PendingAction {
    void run();
}
