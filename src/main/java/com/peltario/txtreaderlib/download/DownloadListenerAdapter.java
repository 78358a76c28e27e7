/*
 * Implements every DownloadListener2 callback as an empty method, so a listener can extend this
 * class and override only the events it needs.
 */
package com.peltario.txtreaderlib.download;

public class DownloadListenerAdapter
  implements DownloadListener2
{
  public void onWaiting(DownloadTask task) {}
  
  public void onStarted(DownloadTask task) {}
  
  public void onDownloading(DownloadTask task) {}
  
  public void onPaused(DownloadTask task) {}
  
  public void onFinished(DownloadTask task) {}
  
  public void onError(DownloadTask task) {}
  
  public void onCancelled(DownloadTask task) {}
}
