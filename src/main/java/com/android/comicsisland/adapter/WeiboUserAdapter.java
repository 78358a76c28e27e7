/*
 * Renders one feed row with a title and a horizontal strip of recommended users taken from a
 * BlogListBean, using UserItemAdapter for the nested list. bindDataToHolder casts and forwards to
 * bindUserList. That method rebuilds the inner adapter and horizontal layout manager on every
 * bind, wires a click that opens TalentDetailActivity for the tapped user, and passes
 * recommenduserlist on. Every item is typed as UserBadgeUtils.TYPE_USER_LIST, and the title from
 * setTitle is shared by all rows.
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

import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.WeiboListBasicType;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class WeiboUserAdapter extends WeiboListBasicType {

    public DisplayImageOptions imageOptions;
    public String title;

    @Override
    public void bindDataToHolder(c_2 holder, Object item, int position) {
        bindUserList((WeiboUserListViewHolder) holder, (BlogListBean) item, position);
    }

    @Override
    public int getType(Object item) {
        // resolveType ignores the item, so all rows report the same type.
        return resolveType((BlogListBean) item);
    }


    public WeiboUserAdapter(DisplayImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    public void setTitle(String title) {
        this.title = title;
    }




    public int resolveType(BlogListBean blog) {
        return UserBadgeUtils.TYPE_USER_LIST;
    }


    public void bindUserList(WeiboUserListViewHolder holder, final BlogListBean blog, int position) {
        // A null or empty title shows as empty text.
        holder.titleText.setText(TextUtils.isEmpty(title) ? "" : title);
        // The tag keeps the outer feed position, not an index into the user list.
        holder.moreButton.setTag(position);
        // More than four users shows the more button, e.g. five shows it and four hides it; a null
        // recommenduserlist throws at size().
        if (blog.recommenduserlist.size() > 4) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }
        // Each bind creates a new inner adapter, so a reused holder drops the users of the row it
        // showed before.
        UserItemAdapter userItemAdapter = new UserItemAdapter(R.layout.item_weibo_user, imageOptions);
        holder.recyclerView.setAdapter(userItemAdapter);
        LinearLayoutManager ll = new LinearLayoutManager(holder.itemView.getContext());
        ll.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(ll);
        // The captured blog plus the inner position select the user, whose id alone is sent as the
        // "userid" extra.
        userItemAdapter.a(new c_2.e() {
            @Override
            public void OnItemClick(View view, int position) {
                Intent in = new Intent(view.getContext(), TalentDetailActivity.class);
                in.putExtra("userid", blog.recommenduserlist.get(position).id);
                view.getContext().startActivity(in);

            }
        });
        userItemAdapter.d(blog.recommenduserlist);



    }

    @Override
    public c_2 buildHolder(ViewGroup parent) {
        // Inflates without attaching so the returned view becomes the holder's item view.
        return new WeiboUserListViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.community_weibo_user_recycle_item, parent, false));
    }

    public static class WeiboUserListViewHolder extends c_2 {
        RecyclerView recyclerView;
        TextView titleText;
        ImageView moreButton;


        public WeiboUserListViewHolder(View itemView) {
            // Delegates with null click and long-click listeners.
            this(itemView, null, null);

        }

        public WeiboUserListViewHolder(View itemView, c_2.e listener, c_2.f longListener) {
            super(itemView, listener, longListener);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.mRecyclerView);
            titleText = (TextView) itemView.findViewById(com.facebook.R.id.text);
            moreButton = (ImageView) itemView.findViewById(R.id.more_user);

        }
    }



}
