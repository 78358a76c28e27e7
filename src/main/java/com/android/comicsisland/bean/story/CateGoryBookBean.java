/*
 * Holds one page of a category's novels; totalcount covers the whole category, not just data.
 */
package com.android.comicsisland.bean.story;

import java.util.List;

/**
 * One page of the novels of a category: the novels and the category's total count.
 */
public class CateGoryBookBean {

    public int totalcount;
    public List<StoryCategoryBookBean> data;
}
