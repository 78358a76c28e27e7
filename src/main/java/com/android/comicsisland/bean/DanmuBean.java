/*
 * Public string fields only; colour, size and isme stay text, so callers parse the colour and font
 * size and compare isme with "1".
 */
package com.android.comicsisland.bean;

/**
 * A bullet comment (danmu) on a comic page: its text, colour ("#RRGGBB"), font size, who sent it,
 * isme "1" for the user's own, and showtype.
 */
public class DanmuBean {

    public String id;
    public String userid;
    public String content;
    public String color;
    public String fontsize;
    public String isme;
    public String showtype;
}
