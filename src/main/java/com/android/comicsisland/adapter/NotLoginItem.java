/*
 * Supplies the list row shown to a user who is not signed in. buildHolder inflates the not-login
 * layout into a NotLoginHolder, and getType reports the not-login type id for every item.
 * bindDataToHolder hands the cast holder to bindNotLogin. Binding only attaches a click listener
 * to the login text, which starts LoginActivity from the tapped view's context, so the row shows
 * nothing taken from the blog bean.
 */
package com.android.comicsisland.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.WeiboListBasicType;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class NotLoginItem extends WeiboListBasicType {
    public DisplayImageOptions imageOptions;

    public NotLoginItem(DisplayImageOptions imageOptions) {
        super();
        this.imageOptions = imageOptions;
    }

    @Override
    public RecyclerItemListeners buildHolder(ViewGroup parent) {
        return new NotLoginItem.NotLoginHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.weibo_attention_not_login,parent,false));
    }

    @Override
    public int getType(Object data) {
        return getTypeId((BlogListBean) data);
    }

    /**
     * The blog argument is not inspected, so the id is constant.
     */
    public int getTypeId(BlogListBean blog) {
        return UserBadgeUtils.TYPE_NOT_LOGIN;
    }

    @Override
    public void bindDataToHolder(RecyclerItemListeners holder, Object data, int position) {
        bindNotLogin((NotLoginHolder) holder,(BlogListBean) data,position);
    }

    /**
     * A fresh listener replaces the previous one on each bind, so a recycled holder carries at
     * most one. The blog and position arguments are unused.
     */
    public void bindNotLogin(NotLoginHolder holder, final BlogListBean blog, int position){
        holder.loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(),LoginActivity.class);
                view.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Holds the login text view, found once per inflated row.
     */
    public static class NotLoginHolder extends RecyclerItemListeners{
        TextView loginText;

        /**
         * Delegates with null click and long-click listeners.
         */
        public NotLoginHolder(View v) {
            this(v,null,null);
        }

        public NotLoginHolder(View v, OnItemClickListener itemClick, OnItemLongClickListener longClick) {
            super(v,itemClick,longClick);
            loginText = (TextView) v.findViewById(R.id.login);
        }
    }
}
