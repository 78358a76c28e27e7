// Stand-in for com.zenririo.comicsreader.bean.PagerBean (comic page reader library): one page of a
// chapter: image url and size, its id and index, and the chapter it belongs to.
package com.zenririo.comicsreader.bean;

import com.zenririo.comicsreader.reader.setting.PagerType;

import java.io.Serializable;

public class PagerBean implements Serializable {

    public int width;
    public int height;
    public String imgurl;
    public String pagerid;
    public PagerType pagerType = PagerType.TYPE_PAGER;

    public String chapterId;
    public String chapterName;
    public int chapterIndex;
    public int pagerIndex;
    public int totalPager;

    public PagerBean(int width, int height, String imgurl, String pagerid) {
        this.width = width;
        this.height = height;
        this.imgurl = imgurl;
        this.pagerid = pagerid;
    }
}
