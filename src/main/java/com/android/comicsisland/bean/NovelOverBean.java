/*
 * Public fields only; novelviewtype is the string "3" or "5", so compare it as text. novellist is
 * null until assigned.
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * A novel section of the novel tab: its special (topic) id, name, layout ("3" three covers with
 * text, "5" six covers) and its novels.
 */
public class NovelOverBean {

    public String specialid;
    public String name;
    public String novelviewtype;
    public List<NovelBean> novellist;
}
