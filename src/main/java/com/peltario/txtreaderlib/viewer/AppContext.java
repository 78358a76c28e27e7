/*
 * Keeps process-wide reader state in static fields, among them the Android context, data source,
 * view settings, storage and book paths, current progress, chapter provider and the current
 * activity, so any class can reach it without passing objects around. Setters store values and
 * getters return them with no locking. The data source and settings getters create a default
 * object on the first read when nothing was set.
 */
package com.peltario.txtreaderlib.viewer;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.peltario.txtreaderlib.file.book.model.ChapterProvider;
import com.peltario.txtreaderlib.viewer.layout.DataSource2;
import com.peltario.txtreaderlib.viewer.layout.NullReaderCallback;
import com.peltario.txtreaderlib.viewer.layout.ViewState;
import com.peltario.txtreaderlib.viewer.model.BookUrlList;

import java.io.File;
import java.lang.ref.SoftReference;

public class AppContext
{
  private static Context appContext;
  private static DataSource2 dataSource;
  private static String userName;
  private static ViewState settings;
  private static String rootPath;
  private static String imageDir;
  private static SoftReference<Activity> activityRef;
  private static String bookPath;
  private static BookUrlList currentProgress;
  private static String cachePath;
  public static boolean initialized = false;
  /**
   * One field backs getTextConverter, getChapterProvider and getChapterLoader, and either setter
   * changes what all three return.
   */
  private static ChapterProvider textConverter;

  public static ChapterProvider getTextConverter()
  {
    return textConverter;
  }

  public static void setTextConverter(ChapterProvider textConverter)
  {
    AppContext.textConverter = textConverter;
  }

  public static Context getAppContext()
  {
    return appContext;
  }

  public static void setAppContext(Context context)
  {
    appContext = context;
  }

  public static DataSource2 getDataSource()
  {
    // A NullReaderCallback fills in when nothing was set, so this getter never returns null.
    // Calling setDataSource with null brings the fallback back on the next read.
    if (dataSource == null)
      dataSource = new NullReaderCallback();
    return dataSource;
  }

  public static void setDataSource(DataSource2 source)
  {
    dataSource = source;
  }

  public static String getUserName()
  {
    return userName;
  }

  public static void setUserName(String name)
  {
    userName = name;
  }

  public static String getRootPath()
  {
    return rootPath;
  }

  public static void setRootPath(String rootPath)
  {
    AppContext.rootPath = rootPath;
  }

  public static ViewState getSettings()
  {
    // The default ViewState created here is kept, so edits made to it persist until setSettings
    // replaces it.
    if (settings == null)
      settings = new ViewState();
    return settings;
  }

  public static void setSettings(ViewState viewState)
  {
    settings = viewState;
  }

  /**
   * Appends suffix to the external storage path without adding a separator, so the suffix must
   * supply its own; e.g. a path of /sdcard and a suffix of /books give /sdcard/books. Returns null
   * if the directory is null or any exception is thrown.
   */
  public static String resolveStoragePath(String suffix)
  {
    String str = null;
    try
    {
      File storageDir = Environment.getExternalStorageDirectory();
      if (storageDir != null)
         str = storageDir.getAbsolutePath() + suffix;
    }
    catch (Exception e)
    {
    }
    return str;
  }

  public static String getImageDir()
  {
    return imageDir;
  }

  public static void setImageDir(String dir)
  {
    imageDir = dir;
  }

  public static Activity getActivity()
  {
    if (activityRef == null)
      return null;
    // The activity is held through a SoftReference, so this can return null after garbage
    // collection even when setActivity was given a non-null activity.
    return activityRef.get();
  }

  public static void setActivity(Activity activity)
  {
    if (activity == null)
      activityRef = null;
    else
      activityRef = new SoftReference(activity);
  }

  public static BookUrlList getCurrentProgress()
  {
    return currentProgress;
  }

  public static void setCurrentProgress(BookUrlList progress)
  {
    currentProgress = progress;
  }

  public static String getBookPath()
  {
    return bookPath;
  }

  public static void setBookPath(String path)
  {
    bookPath = path;
  }

  public static String getCachePath()
  {
    return cachePath;
  }

  public static void setCachePath(String path)
  {
    cachePath = path;
  }

  public static ChapterProvider getChapterProvider()
  {
    return textConverter;
  }

  public static void setChapterProvider(ChapterProvider provider)
  {
    textConverter = provider;
  }

  public static ChapterProvider getChapterLoader()
  {
    return textConverter;
  }

}
