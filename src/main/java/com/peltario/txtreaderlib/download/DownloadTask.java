/*
 * Holds one download's URL, file paths, sizes and state. Each state is a single bit, so
 * DownloadManager can match several states with one mask. markStarted moves a waiting, paused or
 * error task to downloading. pause and markFinished act only while the task is downloading, and
 * resume acts only from paused. markError applies from any state, and reset returns the task to
 * waiting. The state methods synchronize on the task, and extras convert to and from JSON.
 */
package com.peltario.txtreaderlib.download;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.peltario.comic.encrypt.Base64Codec;

public final class DownloadTask
{
  /**
   * These are powers of two, so they combine into bitmasks such as the one countByState uses.
   */
  public static final int STATE_WAITING = 1;
  public static final int STATE_DOWNLOADING = 2;
  public static final int STATE_PAUSED = 4;
  public static final int STATE_FINISHED = 8;
  public static final int STATE_ERROR = 16;
  public static final int TYPE_NONE = 0;
  public static final int TYPE_PRIMARY = 1;
  public static final int TYPE_SECONDARY = 2;
  /**
   * This suffix marks the path of the not-yet-finished file; see getFilePath.
   */
  private static String FILE_EXTENSION = ".krd";
  public Object tag;
  public String remark;
  public HashMap<String, String> extras;
  public String url;
  public String title;
  public String fileName;
  public String basePath;
  /**
   * -1 means unknown until markStarted records the content length.
   */
  public long totalSize;
  public long downloadedSize;
  public int state;
  public int errorCode;
  public long startTime;
  
  public DownloadTask(String href, String basePath, String title, long totalSize, long downloadedSize, int state)
  {
    this.url = href;
    this.title = title;
    // The name is derived only from the URL, so two tasks for the same URL get the same file name.
    this.fileName = encodeFileName(href);
    this.basePath = basePath;
    this.totalSize = totalSize;
    this.downloadedSize = downloadedSize;
    this.state = state;
    this.errorCode = 0;
    this.startTime = 0L;
  }
  
  public DownloadTask(String href, String basePath, String title)
  {
    // Sizes start at -1 (unknown) and the state starts as waiting, the only state addTask stores.
    this(href, basePath, title, -1L, -1L, STATE_WAITING);
  }
  
  public synchronized String getStateText()
  {
    String sState = "";
    switch (this.state)
    {
    case STATE_WAITING: 
      sState = "等待调度";
      break;
    case STATE_DOWNLOADING: 
      sState = "下载中";
      break;
    case STATE_PAUSED: 
      sState = "下载暂停";
      break;
    case STATE_FINISHED: 
      sState = "下载完毕";
      break;
    case STATE_ERROR: 
      sState = "下载时发现错误";
      break;
    default: 
      sState = "未知状态";
    }
    return sState;
  }
  
  public synchronized boolean isWaiting()
  {
    return this.state == STATE_WAITING;
  }
  
  public synchronized boolean isDownloading()
  {
    return this.state == STATE_DOWNLOADING;
  }
  
  public synchronized boolean canResume()
  {
    // Requires a partial download. For example, a paused task with 300 of 1000 bytes can resume,
    // but 0 or 1000 bytes, or a total of -1, cannot.
    return ((this.state == STATE_PAUSED) || (this.state == STATE_ERROR)) && (this.downloadedSize > 0L) && (this.downloadedSize < this.totalSize);
  }
  
  public synchronized boolean isPaused()
  {
    return this.state == STATE_PAUSED;
  }
  
  public synchronized boolean isFinished()
  {
    return this.state == STATE_FINISHED;
  }
  
  public synchronized boolean isError()
  {
    return this.state == STATE_ERROR;
  }
  
  public synchronized void pause()
  {
    if (isDownloading()) {
      this.state = STATE_PAUSED;
    }
  }
  
  public synchronized void resume()
  {
    if (isPaused()) {
      this.state = STATE_DOWNLOADING;
    }
  }
  
  /**
   * Restores the constructor's defaults except startTime, which keeps its value.
   */
  public synchronized void reset()
  {
    this.totalSize = -1L;
    this.downloadedSize = -1L;
    this.state = STATE_WAITING;
    this.errorCode = 0;
  }
  
  public synchronized void markFinished()
  {
    if (isDownloading())
    {
      this.state = STATE_FINISHED;
      this.errorCode = 0;
    }
  }
  
  public synchronized void markError(int errorCode)
  {
    this.state = STATE_ERROR;
    this.errorCode = errorCode;
  }
  
  public synchronized void markStarted(long contentLength)
  {
    switch (this.state)
    {
    case STATE_WAITING: 
      this.totalSize = contentLength;
      this.downloadedSize = 0L;
      this.state = STATE_DOWNLOADING;
      break;
    case STATE_PAUSED: 
    case STATE_ERROR: 
      this.totalSize = contentLength;
      // A partial count is kept only if it fits the new length: 400 of a new 1000 stays, while
      // 1200 or -1 becomes 0. Downloading and finished tasks match no case and are left unchanged.
      if ((this.downloadedSize < 0L) || (this.downloadedSize > this.totalSize)) {
        this.downloadedSize = 0L;
      }
      this.state = STATE_DOWNLOADING;
    }
  }
  
  public synchronized boolean isFresh()
  {
    return this.startTime == 0L;
  }
  
  public final String getFilePath()
  {
    // Returns basePath plus .krd, or an empty string when basePath is null.
    return this.basePath != null ? this.basePath + FILE_EXTENSION : "";
  }
  
  public final boolean deleteFile()
  {
    boolean retval = false;
    try
    {
      // For a finished task the file is basePath itself; in every other state the .krd path is
      // deleted.
      File f = new File(isFinished() ? this.basePath : getFilePath());
      f.delete();
      retval = true;
    }
    catch (Exception e) {}
    return retval;
  }
  
  public String extrasToJson()
  {
    try
    {
      // Returns null when extras is null or empty, or when building the JSON throws.
      if ((this.extras != null) && (!this.extras.isEmpty()))
      {
        JSONObject obj = new JSONObject();
        for (Map.Entry<String, String> entry : this.extras.entrySet()) {
          obj.put(entry.getKey(), entry.getValue());
        }
        return obj.toString();
      }
    }
    catch (Exception e) {}
    return null;
  }
  
  public void setExtras(JSONObject json)
  {
    if (json != null) {
      // The map is built in full before it is assigned, so a failure part-way, including names()
      // being null for an empty object, leaves extras unchanged.
      try
      {
        Map<String, String> map = new HashMap();
        JSONArray names = json.names();
        for (int i = 0; i < names.length(); i++)
        {
          String key = names.getString(i);
          map.put(key, json.getString(key));
        }
        this.extras = new HashMap(map);
      }
      catch (Exception e) {}catch (Error error) {}
    }
  }
  
  private final String encodeFileName(String url)
  {
    // Base64 of the URL's default-charset bytes, with '/' replaced by '_' because '/' would act as
    // a path separator in a file name.
    String retval = new String(Base64Codec.encode(url.getBytes()));
    retval = retval.replace("/", "_");
    return retval;
  }
}
