/*
 * Serializable so the posts holding it can be serialized.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

/** The comic a type "2" post is about (BlogListBean.bookinfo): id is the comic's bigbook id. */
public class BookInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String bookname;
    public String author;
    public String coverurl;
    public String superscript;

    public BookInfoBean() {
    }

    /**
     * The arguments run author, bookname, coverurl, id, which differs from the field order, and
     * superscript is left null.
     */
    public BookInfoBean(String author, String bookname, String coverurl, String id) {
        this.author = author;
        this.bookname = bookname;
        this.coverurl = coverurl;
        this.id = id;
    }
}
