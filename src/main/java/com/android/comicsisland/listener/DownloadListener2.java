/*
 * Every method has a default body, so a listener overrides only what it needs. Each of the three
 * entry points fans out to a fixed set of hooks, which are empty by default.
 */
package com.android.comicsisland.listener;

/**
 * Told by download.DownloadManager2 about the chapters it downloads. The screens that listen name
 * the three callbacks differently; each overrides the names it uses and
 * {@link #onStateChanged} reaches all of them.
 */
public interface DownloadListener2 {

    /**
     * The download of a chapter changed: status (0 done, 3 paused, ...), book id, chapter id,
     * number of pages and pages done.
     */
    default void onStateChanged(int status, String mid, String cid, int total, int current) {
        // The three hooks run in this order with the same arguments. Overriding `onStateChanged`
        // itself bypasses all three.
        sendStatusMessage(status, mid, cid, total, current);
        onDownloadStateChanged(status, mid, cid, total, current);
        onDownloadEvent(status, mid, cid, total, current);
    }

    default void sendStatusMessage(int status, String mid, String cid, int total, int current) {
    }

    default void onDownloadStateChanged(int status, String mid, String cid, int total, int current) {
    }

    default void onDownloadEvent(int status, String mid, String cid, int total, int current) {
    }

    /** A status message for a chapter (e.g. why it failed). */
    default void onStatusChanged(String mid, String cid, String status) {
        // Both hooks always get the same message, whatever the status text holds.
        onDownloadFailed(mid, cid, status);
        onRecommendEvent(mid, cid, status);
    }

    default void onDownloadFailed(String mid, String cid, String message) {
    }

    default void onRecommendEvent(String mid, String cid, String message) {
    }

    /** Any other event of a chapter with its data. */
    default void onEventReceived(String mid, String cid, String event, Object data) {
        // `onDownloadProgress` runs before `onSyncEvent`; `data` is passed on untouched.
        onDownloadProgress(mid, cid, event, data);
        onSyncEvent(mid, cid, event, data);
    }

    default void onDownloadProgress(String mid, String cid, String event, Object data) {
    }

    default void onSyncEvent(String mid, String cid, String event, Object data) {
    }
}
