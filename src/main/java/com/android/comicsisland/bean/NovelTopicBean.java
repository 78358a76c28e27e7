/*
 * Unlike the novel tab's sections, novelviewtype here is an int, so compare it with 1, not "1".
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * A novel section of the recommend page: name, icon, layout (novelviewtype, 1 = list) and novels.
 */
public class NovelTopicBean {

    public String name;
    public String icon;
    public int novelviewtype;
    public List<NovelBean> novellist;
}
