/*
 * Base row data: topicType is fixed at construction and has no setter, while obj is attached later
 * and is null until setObj. getObj returns Object, so callers cast it according to the row's
 * topicType.
 */
package com.android.comicsisland.bean;

/**
 * The data of one row of the store home list: its topicType (100 comics, 101 adverts, 102 book
 * lists / recommendations, 103 video, 109 novels, ...) and the object a tap on the row opens
 * (obj, usually a BookShopBannerBean). The row kinds extend it.
 */
public class IndexTopicBean {

    private int topicType;
    private Object obj;

    public IndexTopicBean(int topicType) {
        this.topicType = topicType;
    }

    public int getTopicType() {
        return topicType;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
