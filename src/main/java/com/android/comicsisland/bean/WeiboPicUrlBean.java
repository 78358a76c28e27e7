/*
 * Holds one blog picture, whether it comes from the server or is built locally. The constructors
 * tell the cases apart through blogid.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

/**
 * One picture of a blog: small and big picture URLs and its size as the server gives them.
 * A bean whose blogid is "-2" is the grid's empty/"add picture" cell. Lists of it travel in
 * bundles as Serializable ("picurls").
 */
public class WeiboPicUrlBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String blogid;
    public String smallpictureurl;
    public String bigpictureurl;
    public String width;
    public String height;
    /** "0" for a plain picture, as the upload reads it. */
    public String pictype;
    /** Local: the picture is larger than the screen. */
    public boolean isLarge;

    public WeiboPicUrlBean() {
    }

    /** A placeholder cell; "-2" marks the empty/add cell. */
    public WeiboPicUrlBean(String blogid) {
        // Only blogid is set and both URLs stay null, so code showing the cell must check blogid
        // before loading an image.
        this.blogid = blogid;
    }

    /** A local picture about to be uploaded: its file path and picture type. */
    public WeiboPicUrlBean(String smallpictureurl, String pictype) {
        // An empty blogid, not null, keeps a local upload apart from the "-2" add cell;
        // smallpictureurl holds a file path here, not a URL.
        this.blogid = "";
        this.smallpictureurl = smallpictureurl;
        this.pictype = pictype;
    }
}
