/*
 * Binds rows of a recommended-user list: the base adapter inflates the configured layout,
 * onCreateHolder wraps it in a holder that caches the row views, and onBindData casts each item to
 * RecommendUserBean and hands it to bindUser. bindUser fills the avatar, name, badges, level,
 * follow icon, fan and post counts, and an optional last-read comic line that opens the comic's
 * detail screen. The image options passed at construction are shared by every row.
 */
package com.android.comicsisland.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.bean.RecommendUserBean;
import com.android.comicsisland.utils.NumberFormatUtils;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.SimpleRecyclerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

///////////////////////////////////////////////////////////////////////////
// 推荐关注 列表 的adapter
///////////////////////////////////////////////////////////////////////////

public class RecommendUserAdapter extends SimpleRecyclerAdapter<RecommendUserBean> {
    /**
     * Display settings used for every avatar this adapter loads.
     */
    private DisplayImageOptions options;

    @Override
    public void onBindData(RecyclerItemListeners holder, Object data, int position) {
        // The cast assumes every item given to this adapter is a RecommendUserBean.
        bindUser((RecommendUserHolder) holder, (RecommendUserBean) data, position);
    }

    @Override
    public RecyclerItemListeners onCreateHolder(View view) {
        return createHolder(view);
    }

    public RecommendUserAdapter(int itemLayoutId, DisplayImageOptions options) {
        // itemLayoutId is handed to the base adapter, which inflates the row from it.
        super(itemLayoutId);
        this.options = options;
    }

    public RecommendUserHolder createHolder(View view) {
        return new RecommendUserHolder(view);
    }

    /**
     * Any exception while binding is caught and printed, so a row can be left partly filled
     * instead of stopping the list.
     */
    public void bindUser(RecommendUserHolder holder, final RecommendUserBean user, int position) {
        try {
            ImageLoader.getInstance().displayImage(user.profileimageurl, holder.avatar, options, null);
            holder.nameText.setText(user.screenname);
            UserBadgeUtils.setUserTypeIcon(user.usertype, holder.bigVBadge);
            UserBadgeUtils.setLevelStyle(user.userlevel, holder.levelText);
            holder.levelText.setText("Lv" + user.userlevel);
            // Both branches set visibility, because holders are reused across users.
            holder.vBadge.setVisibility(user.ismonthly ? View.VISIBLE : View.GONE);
            // TextUtils.equals accepts null, so the follow icon shows only when isfollow is
            // exactly "0"; the position tag lets its handler find the row.
            holder.concernIcon.setVisibility(TextUtils.equals(user.isfollow, "0") ? View.VISIBLE : View.GONE);
            holder.concernIcon.setTag(position);
            // Both counts go through formatCount before they are placed into the big_v_count
            // format string.
            holder.fansCountText.setText(String.format(holder.itemView.getContext().getString(R.string.big_v_count), NumberFormatUtils.formatCount(user.fanscount), NumberFormatUtils.formatCount(user.blogcount)));

            if (user.collectcomic == null) {
                holder.comicLayout.setVisibility(View.GONE);
            } else {
                holder.comicLayout.setVisibility(View.VISIBLE);
                SpannableStringBuilder builder = new SpannableStringBuilder(String.format(holder.itemView.getContext().getString(R.string.nearly_read_comic), user.collectcomic.name));
                // The colored range runs from index 4 to 6 plus the name length, so it grows with
                // the comic name. For example, a 3-character name colors indices 4 through 8. The
                // fixed offsets depend on the layout of the nearly_read_comic string.
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#1185fe")), 4, 6 + user.collectcomic.name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.comicText.setText(builder);
                holder.comicLayout.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         // The comic's bigbookid is read when the row is tapped, not when it is
                         // bound.
                         v.getContext().startActivity(new Intent(v.getContext(), BookDetailActivity.class).putExtra("bigBookId", user.collectcomic.bigbookid));
                     }
                 });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the row's views, looked up once when the holder is created; the one-argument base
     * constructor is used, so no listeners are attached here.
     */
    public static class RecommendUserHolder extends RecyclerItemListeners {
        public ImageView avatar, vBadge, bigVBadge, concernIcon;
        public TextView nameText, fansCountText, levelText, comicText;
        public RelativeLayout comicLayout;
        public RecommendUserHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.item_icon);
            nameText = (TextView) itemView.findViewById(R.id.item_name);
            levelText = (TextView) itemView.findViewById(R.id.text_level);
            fansCountText = (TextView) itemView.findViewById(R.id.fans_count);
            vBadge = (ImageView) itemView.findViewById(R.id.item_v);
            bigVBadge = (ImageView) itemView.findViewById(R.id.image_bigV);
            concernIcon = (ImageView) itemView.findViewById(R.id.image_concern);
            comicLayout = (RelativeLayout) itemView.findViewById(R.id.comic_layout);
            comicText = (TextView) itemView.findViewById(R.id.comic_text);
        }
    }
}
