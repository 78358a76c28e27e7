package com.android.comicsisland.listener;

/**
 * Told by download.BatchDownloadManager when a downloaded page changes state
 * (0: done, 1: failed, 2: in progress...).
 */
public interface DownloadListener {

    void onStateChanged(int state, String mid, String cid, String pid, int progress);
}
