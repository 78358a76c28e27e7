/*
 * Renders one feed row with a title and a horizontal strip of topic cards that include content
 * counts, using TopicUpdateCardAdapter for the nested list. bindDataToHolder casts and forwards to
 * bindTopicList. That method rebuilds the inner adapter and horizontal layout manager on every
 * bind and wires a click that opens CommunityBlogActivity with the chosen topic's id and content.
 * It then passes recommendtopiclist on. The row type comes from
 * UserBadgeUtils.TYPE_TOPIC_LIST_DETAILED for every item, and title is shared by all rows.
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

public class WeiboTopicVariantOneAdapter extends WeiboListBasicType {

    public DisplayImageOptions imageOptions;
    public String title;

    @Override
    public void bindDataToHolder(c_2 holder, Object item, int position) {
        bindTopicList((WeiboTopicVariantOneViewHolder) holder, (BlogListBean) item, position);
    }

    @Override
    public int getType(Object item) {
        // Every item gets the same type, because resolveType ignores its argument.
        return resolveType((BlogListBean) item);
    }


    public WeiboTopicVariantOneAdapter(DisplayImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    public void setTitle(String title) {
        this.title = title;
    }




    public int resolveType(BlogListBean blog) {
        return UserBadgeUtils.TYPE_TOPIC_LIST_DETAILED;
    }





    public void bindTopicList(WeiboTopicVariantOneViewHolder holder, final BlogListBean blog, int position) {

        // Null or empty titles are shown as empty text rather than left unchanged.
        holder.titleText.setText(TextUtils.isEmpty(title) ? "" : title);

        // The tag stores the feed row position, not an index into the topic list.
        holder.moreButton.setTag(position);

        // The more button appears only for more than four topics, e.g. five shows it and four
        // hides it; a null recommendtopiclist throws at size().
        if (blog.recommendtopiclist.size() > 4) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }


        // Creating the inner adapter on each bind replaces whatever adapter a reused holder
        // carried, so stale topics never remain.
        TopicUpdateCardAdapter topicCardAdapter = new TopicUpdateCardAdapter(R.layout.item_weibo_topic1, imageOptions);

        holder.recyclerView.setAdapter(topicCardAdapter);
        LinearLayoutManager ll = new LinearLayoutManager(holder.itemView.getContext());
        ll.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(ll);
        // The captured blog and the inner click position together select the topic; the position
        // is used directly as an index into recommendtopiclist.
        topicCardAdapter.a(new c_2.e() {
            @Override
            public void OnItemClick(View view, int position) {
                if ("WeiboHomeActivity".equals(view.getContext().getClass().getSimpleName())) {
                }
                // The intent carries the topic id as "topicid" and its raw content, '#' characters
                // included, as "title".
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
        // The row layout is inflated without attaching it, so the returned view becomes the
        // holder's item view.
        return new WeiboTopicVariantOneViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.community_weibo_topic_recycle_item1, parent, false));
    }

    public static class WeiboTopicVariantOneViewHolder extends c_2 {
        RecyclerView recyclerView;
        TextView titleText;
        ImageView moreButton;


        public WeiboTopicVariantOneViewHolder(View itemView) {
            // Delegates with null click and long-click listeners.
            this(itemView, null, null);

        }

        public WeiboTopicVariantOneViewHolder(View itemView, c_2.e listener, c_2.f longListener) {
            super(itemView, listener, longListener);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.mRecyclerView);
            titleText = (TextView) itemView.findViewById(com.facebook.R.id.text);
            moreButton = (ImageView) itemView.findViewById(R.id.more_topic_attention);

        }
    }



}
