/*
 * Holds one section of the video home list with its nested video entries. A section fills either
 * vediolist or adpositionlist, and specialviewtype, a string, picks how the videos are laid out.
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * A section of the video (anime) home list: either a grid of videos (vediolist, laid out by
 * specialviewtype) or an advert row (adpositionlist).
 */
public class VedioHomeListBean {

    public String id;
    public String name;
    public String specialviewtype;
    public List<VedioListBean> vediolist;
    public List<BookShopBannerBean> adpositionlist;

    /** A video of a section. */
    public static class VedioListBean {
        public String id;
        public String name;
        public String brief;
        public String coverurl;
        public String coverhorizontal;
        public String playcount;
        public String updateepisode;
    }
}
