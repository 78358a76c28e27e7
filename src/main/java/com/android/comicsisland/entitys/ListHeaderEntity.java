/*
 * Icon and name are fixed at construction, while the title colour and the "more" flag can be
 * changed later through setters.
 */
package com.android.comicsisland.entitys;

import com.android.comicsisland.bean.IndexTopicBean;

/**
 * The header row of a recommend page section: icon, name, title colour (a colour resource, 0 for
 * the default) and whether the "more" link shows. Its obj is the header's click target.
 */
public class ListHeaderEntity extends IndexTopicBean {

    private String icon;
    private String name;
    /**
     * Stays 0 unless setTitleColor is called.
     */
    private int titleColor;
    /**
     * True by default, so a header shows the link unless setShowMore(false) is called.
     */
    private boolean showMore = true;

    public ListHeaderEntity(int topicType, String icon, String name) {
        super(topicType);
        this.icon = icon;
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }
}
