/*
 * Binds recommended user beans to small cards showing an avatar, a user-type badge and a screen
 * name. The overridden a casts and forwards to bindUser, b creates holders through newHolder, and
 * setImageOptions replaces the options used for later avatar loads. No exception handling is
 * present, so a null bean or a layout missing one of the three ids throws to the caller.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.RecommendUserBean;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.peltario.radiusimage.CircleImageView;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserItemAdapter extends k {

    DisplayImageOptions imageOptions;

    @Override
    public void a(c_2 holder, Object item, int position) {
        bindUser((UserItemViewHolder) holder, (RecommendUserBean) item, position);
    }

    @Override
    public c_2 b(View itemView) {
        return newHolder(itemView);
    }

    public void setImageOptions(DisplayImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    public UserItemAdapter(int layoutId, DisplayImageOptions imageOptions) {
        super(layoutId);
        this.imageOptions = imageOptions;
    }

    public UserItemViewHolder newHolder(View itemView) {
        return new UserItemViewHolder(itemView);
    }

    public void bindUser(UserItemViewHolder holder, RecommendUserBean userListBean, int position) {
        // Uses the adapter's current image options; changing them with setImageOptions affects
        // only loads started afterwards.
        ImageLoader.getInstance().displayImage(userListBean.profileimageurl, holder.avatar, imageOptions, null);
        
        // UserBadgeUtils picks the badge for usertype and applies it to the icon view.
        UserBadgeUtils.setUserTypeIcon(userListBean.usertype, holder.userTypeIcon);
        holder.nameText.setText(userListBean.screenname);
    }

    public static class UserItemViewHolder extends c_2 {

        CircleImageView avatar;
        ImageView userTypeIcon;
        TextView nameText;

        public UserItemViewHolder(View view) {
            super(view);
            avatar = (CircleImageView) view.findViewById(R.id.item_icon);
            userTypeIcon = (ImageView) view.findViewById(R.id.user_type);
            nameText = (TextView) view.findViewById(R.id.name);
        }

    }

}
