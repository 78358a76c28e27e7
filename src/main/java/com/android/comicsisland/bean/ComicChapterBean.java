/*
 * Plain data holder with public fields and no behaviour; every field is null or 0 until a caller
 * assigns it.
 */
package com.android.comicsisland.bean;

import java.util.List;

/** A chapter ready for the reader: its id, name, place among all chapters, status and page images. */
public class ComicChapterBean {

    public String chapterId;
    public String chapterName;
    public int chapterIndex;
    public int totalChapterSize;
    public String status;
    public List<SourceReadBean> urls;
}
