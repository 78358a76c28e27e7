/*
 * Loads a book on a background thread with AsyncTask. onPreExecute sends command 175 to the
 * viewer, and for formats other than TXT or UMD it posts a runnable due after one second.
 * doInBackground chooses between loadBookDirect and loadBook. onPostExecute then cancels the
 * pending runnable, sends command 176 and hands the result to startBookLoad.
 */
package com.peltario.txtreaderlib.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.peltario.txtreaderlib.file.FileItem;
import com.peltario.txtreaderlib.file.PathPair;
import com.peltario.txtreaderlib.viewer.TextViewer;
import com.peltario.txtreaderlib.viewer.model.ReadPosition;

public class BookLoadTask
  extends AsyncTask<Void, Void, Boolean>
{
  private Handler handler = new Handler();
  /**
   * Posted in onPreExecute and removed in finishLoad, so it runs only when loading takes longer
   * than a second.
   */
  private Runnable delayedTask = new Runnable()
  {
    public void run() {}
  };
  private TextViewer reader;
  private String bookPath;
  private ReadPosition config;
  private Activity activity;
  private boolean isTextFormat = false;
  private int openMode;
  
  public BookLoadTask(Activity activity, TextViewer reader, String bookPath, ReadPosition config, int openMode)
  {
    this.reader = reader;
    this.bookPath = bookPath;
    this.config = config;
    this.activity = activity;
    this.isTextFormat = false;
    this.openMode = openMode;
    
    // isTextFormat comes from the primary path's extension, TXT or UMD in any case; a null
    // PathPair or extension leaves it false.
    PathPair pp = PathPair.parse(this.bookPath);
    if (pp != null)
    {
      String extension = FileItem.getExtension(pp.primaryPath);
      if (extension != null) {
        this.isTextFormat = ((extension.equalsIgnoreCase("TXT")) || (extension.equalsIgnoreCase("UMD")));
      }
    }
  }
  
  public static BookLoadTask startLoad(Activity activity, TextViewer reader, String bookPath, ReadPosition config, int openMode)
  {
    // Returns null without starting anything if activity, reader or path is null; config is passed
    // through without a check.
    if ((activity == null) || (reader == null) || (bookPath == null)) {
      return null;
    }
    BookLoadTask retval = new BookLoadTask(activity, reader, bookPath, config, openMode);
    retval.execute(new Void[0]);
    return retval;
  }
  
  protected void onPreExecute()
  {
    if (this.reader != null) {
      this.reader.handleCommand(175);
    }
    // text formats load fast enough to skip the delayed task
    if (!this.isTextFormat) {
      this.handler.postDelayed(this.delayedTask, 1000L);
    }
  }
  
  protected Boolean doInBackground(Void... params)
  {
    boolean retval = false;
    try
    {
      if ((this.reader != null) && (this.bookPath != null))
      {
        // openMode 105 and 106 take the direct path only for KOC-format readers, passing true and
        // false respectively; every other case uses loadBook with config.
        if ((this.openMode == 105) && (this.reader.isFormat("KOC"))) {
          retval = this.reader.loadBookDirect(this.bookPath, true);
        } else if ((this.openMode == 106) && (this.reader.isFormat("KOC"))) {
          retval = this.reader.loadBookDirect(this.bookPath, false);
        } else {
          retval = this.reader.loadBook(this.bookPath, this.config);
        }
      }
    }
    catch (Throwable t)
    {
      // Any Throwable, errors included, is printed and reported as a false result.
      t.printStackTrace();
    }
    return Boolean.valueOf(retval);
  }
  
  protected void onPostExecute(Boolean result)
  {
    finishLoad(result);
  }
  
  protected void finishLoad(Boolean result)
  {
    // Cancels the runnable if it has not run yet, then sends command 176 after the 175 that
    // onPreExecute sent.
    if (this.delayedTask != null) {
      this.handler.removeCallbacks(this.delayedTask);
    }
    if (this.reader != null) {
      this.reader.handleCommand(176);
    }
    this.reader.startBookLoad(this.bookPath, result.booleanValue(), this.openMode);
  }
}
