/*
 * Callback of the reader's loads: `onSuccess` takes the loaded object untyped, so the caller casts
 * it to what it asked for.
 */
package com.android.comicsisland.listener.reader;

/**
 * Result of an asynchronous load of the reader's data (the comic, its chapters): onSuccess with
 * the loaded object, or onFailure.
 */
public interface BookLoadCallback {

    void onSuccess(Object data);

    /**
     * Empty by default, so a listener that skips it is never told of a failure.
     */
    default void onFailure(Throwable error) {
    }
}
