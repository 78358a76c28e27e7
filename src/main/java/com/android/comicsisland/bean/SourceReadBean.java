/*
 * Serializable holder of one page image. serialVersionUID is fixed at 1, so page lists stay
 * readable across compatible field changes. index and partIndexForList are filled by the app, not
 * by the server.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

/**
 * One page image of a chapter: its server url, the url actually shown (imgurl; "file://..." once
 * downloaded), whether the stored file is compressed/encrypted ("1"), and its size. Page lists go
 * through bundles as Serializable.
 */
public class SourceReadBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String pageid;
    public String url;
    public String imgurl;
    /** "1": the local file is a compressed (encrypted) file. */
    public String isCompressedFile;
    public String width;
    public String height;
    /** Referer header the page image is requested with. */
    public String referer;
    /** Local: index of the page inside its chapter. */
    public int index;
    /** Local: index of the page's chapter in the part list. */
    public int partIndexForList;
}
