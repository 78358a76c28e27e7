/*
 * Binds user search results into list rows. Each row shows the avatar through the supplied
 * ImageLoader and display options, the screen name, and a badge chosen from the user type. Tapping
 * a row opens TalentDetailActivity for that user. The context must be a BaseActivity, because
 * initView casts it to call setBadgeBackground.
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

public class HlUserAdapter extends BaseListAdapter<SearchUserBean> {
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    /**
     * All three values are kept for the adapter's lifetime and reused on every bind. The context
     * also starts the profile screen.
     */
    public HlUserAdapter(Context context,ImageLoader imageLoader,DisplayImageOptions imageOptions) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.imageOptions = imageOptions;
    }

    @Override
    public int getContentView() {
        return R.layout.hl_item_user;
    }

    @Override
    public void initView(View convertView, int position, ViewGroup parent) {
        final RelativeLayout rl_root = getView(convertView,R.id.root);
        ImageView ivUser = getView(convertView,R.id.iv_user);
        TextView tvUserName = getView(convertView,R.id.tv_username);
        ImageView ivFlagV = getView(convertView,R.id.item_icon_v);
        // The bean is final so the click listener below can capture this row's user. The listener
        // is replaced on every bind, so a recycled row never opens the user it showed before.
        final SearchUserBean bean = getItem(position);
        imageLoader.displayImage(bean.profileimageurl, ivUser, imageOptions, null);
        tvUserName.setText(bean.screenname);
        ((BaseActivity) context).setBadgeBackground(bean.usertype, ivFlagV);
        rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TalentDetailActivity.class);
                // These extra keys match the ones SearchUserAdapter and WeiboDetailAdapter send to
                // the same profile screen.
                intent.putExtra("headurl", bean.profileimageurl);
                intent.putExtra("username", bean.screenname);
                intent.putExtra("userid", bean.id);
                context.startActivity(intent);
            }
        });
    }
}
