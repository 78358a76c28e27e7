package com.android.comicsisland.bean;

public class ComicChapterBean {
    public String chapterId;
    public String chapterIndex;
    public String chapterName;
    public String status;
    public String totalChapterSize;
    public String urls;
}
