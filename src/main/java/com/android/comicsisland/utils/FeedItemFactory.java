/*
 * Turns a list of BlogListBean entries into feed row objects, one row per entry whose viewType is
 * "0" to "8". It picks the row class by that string and passes the shared image display options to
 * each row. Input order is kept, and entries with any other viewType are dropped, so the result
 * may be shorter than the input. An empty input gives an empty list.
 */
package com.android.comicsisland.utils;

import com.android.comicsisland.adapter.NoAttentionItem;
import com.android.comicsisland.adapter.NotLoginItem;
import com.android.comicsisland.adapter.WeiboItem;
import com.android.comicsisland.adapter.WeiboTopicVariantOneAdapter;
import com.android.comicsisland.adapter.WeiboTopicVariantTwoAdapter;
import com.android.comicsisland.adapter.WeiboUserAdapter;
import com.android.comicsisland.bean.BlogListBean;
import com.quadelia.hfrecyleviewlib.m_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class FeedItemFactory {

    public static List<m_2> buildViewItems(List<BlogListBean> list, DisplayImageOptions oheadOptions,DisplayImageOptions listOptions){
        final List<m_2> mItemList = new ArrayList<>();
        WeiboItem mWeiboItem;
        WeiboTopicVariantOneAdapter mWeiboTopicVariantOneAdapter;
        WeiboTopicVariantTwoAdapter mWeiboTopicVariantTwoAdapter;
        WeiboUserAdapter mWeiboUserAdapter;
        NoAttentionItem mNoAttentionItem;
        NotLoginItem mNotLoginItem;
        // A null viewType throws NullPointerException from equals, since that string is the
        // receiver of each comparison.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).viewType.equals("0")) {
                // Only this row type takes the head-image options as well as the list options.
                mWeiboItem = new WeiboItem(oheadOptions, listOptions);
                mWeiboItem.setData(list.get(i));
                mItemList.add(mWeiboItem);
            }else if (list.get(i).viewType.equals("1")) {
                mWeiboTopicVariantOneAdapter = new WeiboTopicVariantOneAdapter(listOptions);
                mWeiboTopicVariantOneAdapter.setTitle("关注的话题");
                mWeiboTopicVariantOneAdapter.setData(list.get(i));
                mItemList.add(mWeiboTopicVariantOneAdapter);
            }else if (list.get(i).viewType.equals("2")) {
                mWeiboTopicVariantTwoAdapter = new WeiboTopicVariantTwoAdapter(listOptions);
                mWeiboTopicVariantTwoAdapter.setTitle("发现几个有趣的话题");
                mWeiboTopicVariantTwoAdapter.setData(list.get(i));
                mItemList.add(mWeiboTopicVariantTwoAdapter);
            }else if (list.get(i).viewType.equals("3")) {
                mNoAttentionItem = new NoAttentionItem(listOptions);
                mNoAttentionItem.setData(list.get(i));
                // Types "3" and "4" share NoAttentionItem and differ only in this flag: true for
                // "3", false for "4".
                mNoAttentionItem.setPeopleMode(true);
                mItemList.add(mNoAttentionItem);
            }else if (list.get(i).viewType.equals("4")) {
                mNoAttentionItem = new NoAttentionItem(listOptions);
                mNoAttentionItem.setData(list.get(i));
                mNoAttentionItem.setPeopleMode(false);
                mItemList.add(mNoAttentionItem);
            }else if (list.get(i).viewType.equals("5")) {
                mNotLoginItem = new NotLoginItem(listOptions);
                mNotLoginItem.setData(list.get(i));
                mItemList.add(mNotLoginItem);
            }else if (list.get(i).viewType.equals("6")) {
                mWeiboTopicVariantTwoAdapter = new WeiboTopicVariantTwoAdapter(listOptions);
                mWeiboTopicVariantTwoAdapter.setTitle("相关话题");
                mWeiboTopicVariantTwoAdapter.setData(list.get(i));
                mItemList.add(mWeiboTopicVariantTwoAdapter);
            }else if (list.get(i).viewType.equals("7")) {
                mWeiboUserAdapter = new WeiboUserAdapter(listOptions);
                mWeiboUserAdapter.setTitle("相关用户");
                mWeiboUserAdapter.setData(list.get(i));
                mItemList.add(mWeiboUserAdapter);
            }else if (list.get(i).viewType.equals("8")) {
                mWeiboUserAdapter = new WeiboUserAdapter(listOptions);
                mWeiboUserAdapter.setTitle("找到几个有趣的人");
                mWeiboUserAdapter.setData(list.get(i));
                mItemList.add(mWeiboUserAdapter);
            }
        }
        return mItemList;
    }
}
