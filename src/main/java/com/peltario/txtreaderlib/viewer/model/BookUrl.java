/*
 * Describes one reading-history entry: the file url with its charset, an optional start and end
 * range, read counters and a PageContent snapshot of the current position. equals uses the url
 * alone, compared ignoring case.
 */
package com.peltario.txtreaderlib.viewer.model;

import com.peltario.txtreaderlib.util.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public final class BookUrl implements Serializable {

    private static final long serialVersionUID = 1L;
    public String url;
    public String title;
    public long start = 0;
    public long end = 0;
    public long readCount = 0;
    public String charset;
    public long bookId = -1;
    public String bookName;
    public boolean isLocal = false;
    public String lastReadDate;
    public boolean isFinished = false;
    public boolean isUpdated = false;
    public long fileSize;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    public PageContent content;

    public BookUrl() {

    }

    /**
     * Unlike the no-arg constructor, this one creates an empty content and stamps lastReadDate
     * with the current date.
     */
    public BookUrl(String url_) {
        url = url_;
        content = new PageContent();
        refreshLastReadDate();
    }

    /**
     * A range counts only when both ends are positive, so a start of 0 means there is no range.
     */
    public boolean hasRange() {
        return start > 0 && end > 0;
    }

    @Override
    public boolean equals(Object o) {
        // url is enough, IMPORTANT !!!
        BookUrl tmpInfo = (BookUrl) o;
        return url.equalsIgnoreCase(tmpInfo.url);
    }

    public String refreshLastReadDate() {
        lastReadDate = StringUtils.getCurrentDate();
        return lastReadDate;
    }

    @Override
    public String toString() {
        return "BookUrl [bookId=" + end + ", url=" + url
                + ", lastReadDate=" + lastReadDate + "]";
    }

}
