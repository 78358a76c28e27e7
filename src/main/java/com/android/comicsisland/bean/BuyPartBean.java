/*
 * isShow, enable and checked are plain booleans that stay false until set. list holds the chapters
 * this option would buy and stays null until filled.
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * One option of the chapter purchase dialog ("this chapter", "next 10", "next 20", "the rest"):
 * its title in two parts, the chapters it buys (list), and whether it is shown, can be chosen
 * and is chosen.
 */
public class BuyPartBean {

    public String titlename;
    public String titlename1;
    public String partname;
    public List<PartInfoBean> list;
    public boolean isShow;
    public boolean enable;
    public boolean checked;
}
