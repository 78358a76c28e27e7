/*
 * Holds the upload answer in public string fields; width, height and size are text, so parse them
 * before computing a layout.
 */
package com.android.comicsisland.bean;

/** An uploaded picture as the upload API answers: big and small picture urls, size in pixels and bytes, type. */
public class DiscussPicBean {

    public String bigpicture;
    public String smallpicture;
    public String width;
    public String height;
    public String size;
    public String pictype;
}
