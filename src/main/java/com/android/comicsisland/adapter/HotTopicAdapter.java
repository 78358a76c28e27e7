/*
 * Lists hot topics, each row showing the topic text and its discussion count. Tapping a row opens
 * CommunityBlogActivity for that topic, passing type "4", the topic id and the topic text as the
 * title.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.CommunityBlogActivity;
import com.android.comicsisland.bean.SearchTopicBean;
import com.comics.hotoon.oversea.R;

/**
 * Describe: 热门话题
 */
public class HotTopicAdapter extends BaseListAdapter<SearchTopicBean> {
    private Context context;

    public HotTopicAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getContentView() {
        return R.layout.item_hot_topics;
    }

    @Override
    public void initView(View convertView, int position, ViewGroup parent) {
        final TextView tv_hot_topic = getView(convertView, R.id.tv_hot_topic);
        final TextView tv_disscuss_num = getView(convertView, R.id.tv_disscuss_num);
        final RelativeLayout rl_root = getView(convertView, R.id.rl_root);
        final SearchTopicBean bean = getItem(position);
        tv_hot_topic.setText(bean.content);
        // A null or empty blogcount shows as "0". The count is joined to the disscuss_num string
        // with no separator, so "12" becomes "12" followed by that text.
        tv_disscuss_num.setText((TextUtils.isEmpty(bean.blogcount)?"0":bean.blogcount)+context.getString(R.string.disscuss_num));
        rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id and title are read from the bean captured at bind time, so the click
                // always matches the row as last bound.
                String topicID = bean.id;
                String title = bean.content;
                Intent intent = new Intent(context, CommunityBlogActivity.class);
                // Type "4" is the same value that TopicSpan in WeiboDetailAdapter sends with a
                // topic id and title.
                intent.putExtra("type","4");
                intent.putExtra("topicid", topicID);
                intent.putExtra("title", title);
                context.startActivity(intent);
            }
        });
    }

}
