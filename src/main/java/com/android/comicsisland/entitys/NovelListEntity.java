/*
 * Holds one row's novels as a list set and read as the same instance; getNovels returns null until
 * setNovels is called.
 */
package com.android.comicsisland.entitys;

import com.android.comicsisland.bean.IndexTopicBean;
import com.android.comicsisland.bean.NovelBean;

import java.util.List;

/**
 * A row of novels of a recommend page section.
 */
public class NovelListEntity extends IndexTopicBean {

    private List<NovelBean> novels;

    public NovelListEntity(int topicType) {
        super(topicType);
    }

    public List<NovelBean> getNovels() {
        return novels;
    }

    public void setNovels(List<NovelBean> novels) {
        this.novels = novels;
    }
}
