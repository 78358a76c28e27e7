/*
 * A plain holder of one tile. Each value is written by its own setter and read back unchanged by
 * the matching getter. Strings start null and the icon id starts at 0.
 */
package com.android.comicsisland.entitys;

import com.android.comicsisland.bean.IndexTopicBean;

/**
 * A tile of a recommend page section showing a special topic or a video: cover, a count with its
 * icon (drawable resource), title and brief. Its obj is the tile's click target.
 */
public class SpecialTopicEntity extends IndexTopicBean {

    private String coverUrl;
    /**
     * A drawable resource id rather than a url; it stays 0 until setIconRes is called.
     */
    private int iconRes;
    /**
     * Kept as text, so the count is shown as given rather than formatted here.
     */
    private String count;
    private String title;
    private String brief;

    public SpecialTopicEntity(int topicType) {
        super(topicType);
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }
}
