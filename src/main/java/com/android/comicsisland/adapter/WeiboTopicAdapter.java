/*
 * Renders one feed row with a title and a horizontal strip of recommended topic cards taken from a
 * BlogListBean. bindDataToHolder casts and forwards to bindTopicList. That method builds a fresh
 * TopicCardAdapter and horizontal LinearLayoutManager for the nested RecyclerView on every bind.
 * It also attaches a click listener that opens CommunityBlogActivity for the tapped topic and
 * passes the topic list on. title is shared by every row and is set through setTitle.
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
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class WeiboTopicAdapter extends WeiboListBasicType {

    public DisplayImageOptions imageOptions;
    public boolean showMore;
    public String title;

    @Override
    public void bindDataToHolder(c_2 holder, Object item, int position) {
        bindTopicList((WeiboTopicViewHolder) holder, (BlogListBean) item, position);
    }

    @Override
    public int getType(Object item) {
        // getType always returns resolveType's constant, whatever the item holds.
        return resolveType((BlogListBean) item);
    }


    public WeiboTopicAdapter(DisplayImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public int resolveType(BlogListBean blog) {
        // Every blog maps to type 11, regardless of content.
        return 11;
    }


    public void bindTopicList(WeiboTopicViewHolder holder, final BlogListBean blog, int position) {
        // A null or empty title is shown as empty text.
        holder.titleText.setText(TextUtils.isEmpty(title) ? "" : title);
        // The tag holds the outer feed position, not an index into the topic list.
        holder.moreButton.setTag(position);
        // Five or more topics show the more button, four or fewer hide it; a null
        // recommendtopiclist throws here.
        if (blog.recommendtopiclist.size() > 4) {
            holder.moreButton.setVisibility(View.VISIBLE);

        } else {
            holder.moreButton.setVisibility(View.GONE);
        }
        // A new inner adapter and layout manager are created on each bind, so the nested list
        // never keeps data from the row this holder showed before.
        TopicCardAdapter topicCardAdapter = new TopicCardAdapter(R.layout.item_weibo_topic, imageOptions);
        holder.recyclerView.setAdapter(topicCardAdapter);
        LinearLayoutManager ll = new LinearLayoutManager(holder.itemView.getContext());
        ll.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(ll);
        // The listener captures this row's blog, and the inner position indexes recommendtopiclist
        // to choose the id and content sent as the "topicid" and "title" extras.
        topicCardAdapter.a(new c_2.e() {
            @Override
            public void OnItemClick(View view, int position) {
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
        // Inflating with attachToRoot false returns the row view itself unattached, as a holder
        // requires.
        return new WeiboTopicViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.community_weibo_topic_recycle_item, parent, false));
    }

    public static class WeiboTopicViewHolder extends c_2 {
        RecyclerView recyclerView;
        TextView titleText;
        ImageView moreButton;


        public WeiboTopicViewHolder(View itemView) {
            // Delegates with null click and long-click listeners.
            this(itemView, null, null);

        }

        public WeiboTopicViewHolder(View itemView, c_2.e listener, c_2.f longListener) {
            super(itemView, listener, longListener);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.mRecyclerView);
            titleText = (TextView) itemView.findViewById(com.facebook.R.id.text);
            moreButton = (ImageView) itemView.findViewById(R.id.more);

        }
    }



}
