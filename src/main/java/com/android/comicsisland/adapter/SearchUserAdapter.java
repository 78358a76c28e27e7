/*
 * Binds popular-user search results into list rows: avatar, screen name, a badge picked by the
 * hosting activity from the user type, and a follow icon. Tapping the row opens
 * TalentDetailActivity with the same extras HlUserAdapter sends. Unlike that adapter, the
 * constructor takes the image loader and options before the context. The context must be a
 * BaseActivity, or the cast in initView throws.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.bean.SearchUserBean;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Describe: 搜索热门用户adapter
 */
public class SearchUserAdapter extends BaseListAdapter<SearchUserBean> {
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    /**
     * The parameter order differs from HlUserAdapter, so callers must pass the loader first and
     * the context last.
     */
    public SearchUserAdapter(ImageLoader imageLoader,DisplayImageOptions imageOptions, Context context) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.imageOptions = imageOptions;
    }

    @Override
    public int getContentView() {
        return R.layout.item_search_user;
    }

    @Override
    public void initView(View convertView, int position, ViewGroup parent) {
        final RelativeLayout rl_user = getView(convertView,R.id.rl_user);
        ImageView iv_avatar = getView(convertView,R.id.iv_avatar);
        TextView tv_name = getView(convertView,R.id.tv_name);
        TextView tv_sign = getView(convertView,R.id.tv_sign);
        ImageView iv_follow = getView(convertView,R.id.iv_follow);
        ImageView ivFlagV = getView(convertView,R.id.iv_flag_v);
        // Final so the click listener below captures this row's user. The listener is set again on
        // every bind, so recycled rows point at their current user.
        final SearchUserBean user = getItem(position);
        imageLoader.displayImage(user.profileimageurl, iv_avatar, imageOptions, null);
        ((BaseActivity) context).setBadgeBackground(user.usertype, ivFlagV);
        tv_name.setText(user.screenname);
        // Only the exact string "1" selects the pressed follow drawable. Null, "0" or any other
        // value shows the normal one.
        iv_follow.setBackgroundResource("1".equals(user.isfollow)?R.drawable.attention_presses:R.drawable.attention_normal);
        rl_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,TalentDetailActivity.class);
                intent.putExtra("headurl", user.profileimageurl);
                intent.putExtra("username", user.screenname);
                intent.putExtra("userid", user.id);
                context.startActivity(intent);
            }
        });
    }

}
