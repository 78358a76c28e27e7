/*
 * Back/forward history of BookUrl entries with a cursor index. push adds an entry after the
 * current one and drops any forward entries, or it replaces the current entry when the urls match
 * ignoring case. moveBack and moveForward shift the cursor without bounds checks, so callers must
 * check hasPrevious or hasNext first.
 */
package com.peltario.txtreaderlib.viewer;

import com.peltario.txtreaderlib.viewer.model.BookUrl;

import java.util.ArrayList;
import java.util.List;

public final class PageHistory
{
  private int index = 0;

  public List<BookUrl> pages = new ArrayList();

  public boolean isEmpty()
  {
    return this.pages.size() == 0;
  }

  public boolean hasPrevious()
  {
    return getPrevious() != null;
  }

  public BookUrl getPrevious()
  {
    if ((this.index <= 0) || (this.index >= this.pages.size()))
      return null;
    return this.pages.get(this.index - 1);
  }

  public boolean hasNext()
  {
    return getNext() != null;
  }

  public BookUrl getNext()
  {
    if ((this.index < 0) || (this.index + 1 >= this.pages.size()))
      return null;
    return this.pages.get(this.index + 1);
  }

  public BookUrl getCurrent()
  {
    // Throws on an empty history, because index 0 does not exist until the first push.
    return this.pages.get(this.index);
  }

  public BookUrl moveBack()
  {
    this.index -= 1;
    return this.pages.get(this.index);
  }

  public BookUrl moveForward()
  {
    this.index += 1;
    return this.pages.get(this.index);
  }

  public void push(BookUrl url, boolean forceAppend)
  {
    // With forceAppend true, a new entry is always added, even when the url is the same as the
    // current one.
    if ((!forceAppend) && (!isEmpty()) && (getCurrent().url.equalsIgnoreCase(url.url)))
      this.pages.set(this.index, url);
    else
    {
      // drop the forward entries after the current position
      if (this.index + 1 < this.pages.size())
        while (this.pages.size() > this.index + 1)
          this.pages.remove(-1 + this.pages.size());
      // E.g. pages [A,B,C] with index 0, then push D: B and C are removed, giving [A,D] with index
      // 1.
      this.pages.add(this.pages.size(), url);
      this.index = (-1 + this.pages.size());
    }
  }
}
