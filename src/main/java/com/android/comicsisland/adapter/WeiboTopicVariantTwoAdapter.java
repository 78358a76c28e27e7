/*
 * Renders one feed row with a title and a horizontal strip of compact topic cards, using
 * TopicCardAdapter with the item_weibo_topic layout. bindDataToHolder casts and forwards to
 * bindTopicList. That method rebuilds the nested adapter and horizontal layout manager each time
 * and wires a click that opens CommunityBlogActivity with the tapped topic's id and content. It
 * then passes recommendtopiclist on. Every item is typed as UserBadgeUtils.TYPE_TOPIC_LIST_SIMPLE,
 * and the title set with setTitle applies to all rows.
 */
package com.android.comicsisland.adapter;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.CommunityBlogActivity;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.WeiboListBasicType;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class WeiboTopicVariantTwoAdapter extends WeiboListBasicType {

    public DisplayImageOptions imageOptions;
    public String title;

    @Override
    public void bindDataToHolder(c_2 holder, Object item, int position) {
        bindTopicList((WeiboTopicVariantTwoViewHolder) holder, (BlogListBean) item, position);
    }

    @Override
    public int getType(Object item) {
        // The type never depends on the item, since resolveType returns a constant.
        return resolveType((BlogListBean) item);
    }


    public WeiboTopicVariantTwoAdapter(DisplayImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }


    public void setTitle(String title) {
        this.title = title;
    }




    public int resolveType(BlogListBean blog) {
        return UserBadgeUtils.TYPE_TOPIC_LIST_SIMPLE;
    }




    public void bindTopicList(WeiboTopicVariantTwoViewHolder holder, final BlogListBean blog, int position) {
        // A null or empty title becomes empty text.
        holder.titleText.setText(TextUtils.isEmpty(title) ? "" : title);
        // Stores the outer row position on the more button, separate from the inner card
        // positions.
        holder.moreButton.setTag(position);

        // Shows the more button only when more than four topics exist: five shows it, four or
        // fewer hide it; a null list throws here.
        if (blog.recommendtopiclist.size() > 4) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }

        // A fresh adapter per bind means a recycled holder never shows the previous row's topics.
        TopicCardAdapter topicCardAdapter = new TopicCardAdapter(R.layout.item_weibo_topic, imageOptions);

        holder.recyclerView.setAdapter(topicCardAdapter);
        LinearLayoutManager ll = new LinearLayoutManager(holder.itemView.getContext());
        ll.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(ll);
        // The listener reads from the captured blog, so the inner position must match an index in
        // recommendtopiclist.
        topicCardAdapter.a(new c_2.e() {
            @Override
            public void OnItemClick(View view, int position) {
                if ("WeiboHomeActivity".equals(view.getContext().getClass().getSimpleName())) {
                }


                // The topic's id and raw content go to CommunityBlogActivity as the "topicid" and
                // "title" extras.
                Intent in = new Intent(view.getContext(), CommunityBlogActivity.class);
                in.putExtra("topicid", blog.recommendtopiclist.get(position).id);
                in.putExtra("title", blog.recommendtopiclist.get(position).content);
                view.getContext().startActivity(in);

            }
        });
        topicCardAdapter.d(blog.recommendtopiclist);


    }

    @Override
    public c_2 buildHolder(ViewGroup parent) {
        // Inflated with attachToRoot false so the view is returned unattached for the holder.
        return new WeiboTopicVariantTwoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.community_weibo_topic_recycle_item2, parent, false));
    }

    public static class WeiboTopicVariantTwoViewHolder extends c_2 {
        RecyclerView recyclerView;
        TextView titleText;
        ImageView moreButton;


        public WeiboTopicVariantTwoViewHolder(View itemView) {
            // Delegates with null click and long-click listeners.
            this(itemView, null, null);

        }

        public WeiboTopicVariantTwoViewHolder(View itemView, c_2.e listener, c_2.f longListener) {
            super(itemView, listener, longListener);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.mRecyclerView);
            titleText = (TextView) itemView.findViewById(com.facebook.R.id.text);
            moreButton = (ImageView) itemView.findViewById(R.id.more_topic);

        }
    }



}
