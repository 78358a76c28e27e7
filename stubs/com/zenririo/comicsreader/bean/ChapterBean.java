// Stand-in for com.zenririo.comicsreader.bean.ChapterBean (comic page reader library): a chapter and
// its pages.
package com.zenririo.comicsreader.bean;

import java.io.Serializable;
import java.util.List;

public class ChapterBean implements Serializable {

    public String chapterId;
    public String chapterName;
    public int chapterIndex;
    public int totalPager;
    public List<PagerBean> pagerList;
}
