/*
 * Callbacks, one for each state a DownloadTask can report: waiting, started, downloading, paused,
 * finished, error and cancelled.
 */
package com.peltario.txtreaderlib.download;

public interface DownloadListener2 {
	void onWaiting(DownloadTask info);
	void onStarted(DownloadTask info);
	void onDownloading(DownloadTask info);
	void onPaused(DownloadTask info);
	void onFinished(DownloadTask info);
	void onError(DownloadTask info);
	void onCancelled(DownloadTask info);
}
