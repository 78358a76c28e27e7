/*
 * Binds recommended user beans to rows showing avatar, name, monthly icon, user-type badge, level
 * and signature. The overridden a casts and forwards to bindUser, b creates holders through
 * newHolder, and the image options passed to the constructor are used for every avatar load. All
 * steps sit in one try block, so an exception skips the steps after it and is only printed.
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

public class RecommendUserAdapter2 extends k {

    private DisplayImageOptions imageOptions;

    @Override
    public void a(c_2 holder, Object item, int position) {
        bindUser((RecommendUserViewHolder) holder, (RecommendUserBean) item, position);
    }

    @Override
    public c_2 b(View itemView) {
        return newHolder(itemView);
    }
    
    public RecommendUserAdapter2(int layoutId, DisplayImageOptions imageOptions) {
        super(layoutId);
        this.imageOptions = imageOptions;
    }

    public RecommendUserViewHolder newHolder(View itemView) {
        return new RecommendUserViewHolder(itemView);
    }

    public void bindUser(RecommendUserViewHolder holder, RecommendUserBean recommend, int position) {
        try {

            ImageLoader.getInstance().displayImage(recommend.profileimageurl, holder.avatar, imageOptions, null);
            holder.nameText.setText(recommend.screenname);
            // A true ismonthly shows the icon; false sets it to GONE so it takes no space.
            holder.vIcon.setVisibility(recommend.ismonthly ? View.VISIBLE : View.GONE);
            // The badge icon choice is delegated entirely to UserBadgeUtils based on usertype.
            UserBadgeUtils.setUserTypeIcon(recommend.usertype, holder.bigVIcon);

            // Background and label both come from userlevel; a level of 5 yields the label "Lv5".
            UserBadgeUtils.setLevelBackground(recommend.userlevel, holder.levelText);
            holder.levelText.setText("Lv" + recommend.userlevel);
            // A null signature is replaced by an empty string before being set.
            holder.messageText.setText(recommend.signature == null ? "" : recommend.signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class RecommendUserViewHolder extends c_2 {
        public CircleImageView avatar;
        public ImageView vIcon;
        public TextView nameText;
        public ImageView bigVIcon;
        public TextView levelText;
        public TextView messageText;

        public RecommendUserViewHolder(View view) {
            super(view);
            avatar = (CircleImageView) view.findViewById(R.id.item_icon);
            vIcon = (ImageView) view.findViewById(R.id.item_v);
            nameText = (TextView) view.findViewById(R.id.item_name);
            bigVIcon = (ImageView) view.findViewById(R.id.image_bigV);
            levelText = (TextView) view.findViewById(R.id.text_level);
            messageText = (TextView) view.findViewById(R.id.item_message);
        }
    }


}
