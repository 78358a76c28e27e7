/*
 * Groups the objects of an open book: its source, page provider, layout, config and last page. The
 * page and chapter indexes are read and written through getters and setters that lock on two
 * separate objects.
 */
package com.peltario.txtreaderlib.model;

import com.peltario.txtreaderlib.file.book.model.PageLayout;
import com.peltario.txtreaderlib.file.book.page.PageProvider;
import com.peltario.txtreaderlib.net.ReadConfig;

public class ReadState
{
  public BookInfo source;
  public PageProvider paginator;
  public int lastPage;
  public PageLayout renderer;
  public ReadConfig config;
  public int pageIndex;
  public int chapterIndex;
  /**
   * Separate lock objects rather than this, so page and chapter accesses never wait on each other.
   */
  private Object pageLock = new Object();
  private Object chapterLock = new Object();
  
  public int getChapterIndex()
  {
    synchronized (this.chapterLock)
    {
      return this.chapterIndex;
    }
  }
  
  public void setChapterIndex(int c)
  {
    synchronized (this.chapterLock)
    {
      this.chapterIndex = c;
    }
  }
  
  public int getPageIndex()
  {
    synchronized (this.pageLock)
    {
      return this.pageIndex;
    }
  }
  
  public void setPageIndex(int p)
  {
    synchronized (this.pageLock)
    {
      this.pageIndex = p;
    }
  }
}
