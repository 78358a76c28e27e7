/*
 * Lets whoever starts a request set how long to wait, stop the request, and hear that it timed out
 * or ended.
 */
package com.peltario.txtreaderlib.net;

/**
 * Follows a running request: after getDelay() ms without an answer onTimeout is called; the
 * request stops reading when isCancelled(); onDone when the answer is in.
 */
public interface ProgressListener {

    int getDelay();

    void onTimeout();

    boolean isCancelled();

    void onDone();
}
