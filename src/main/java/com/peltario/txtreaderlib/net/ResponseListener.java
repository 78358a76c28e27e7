/*
 * Only onError must be implemented; every other callback is a default no-op, so a listener
 * overrides just the events it cares about.
 */
package com.peltario.txtreaderlib.net;

/**
 * Answer of an HttpApiClient request, delivered on the main thread: text, data, error or cancel;
 * download tasks also report completion, progress, a stop and the chapter list.
 */
public interface ResponseListener {

    void onError(ApiError apiError);

    default void onText(Object text) {
    }

    default void onData(Object data) {
    }

    default void onCancelled(int percent) {
    }

    default void onComplete(Object obj) {
    }

    default void onProgress(Object obj) {
    }

    default void onStopped(int percent) {
    }

    default void onChaptersLoaded(Object obj) {
    }
}
