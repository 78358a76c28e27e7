/*
 * Shows share-invite records, each with the invitee's avatar, a shortened name, a time, a
 * description chosen by the record type and a reward button styled by its status. The overridden a
 * casts and forwards to bindView, and b forwards to createViewHolder. Reward taps go to the
 * OnAwardClickListener set through setClickListener, carrying the position from the row's last
 * bind.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.bean.ShareListBean;
import com.peltario.radiusimage.CircleImageView;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 分享邀请记录列表
 */
public class ShareListAdapter extends k {

    private DisplayImageOptions imageOptions;
    /**
     * The listener is read at click time, so it can be set or replaced after rows are bound; while
     * it is null, taps do nothing.
     */
    public OnAwardClickListener clickListener;

    Context context;

    public ShareListAdapter(Context context,  int mLayoutId,DisplayImageOptions imageOptions) {
        super(mLayoutId);
        this.context=context;
        this.imageOptions=imageOptions;
    }

    public ShareViewHolder createViewHolder(View itemView) {
        return new ShareViewHolder(itemView);
    }

    /**
     * An empty type or status leaves the recycled row's previous type text and button state in
     * place, so rows can show stale values from an earlier item.
     */
    public void bindView(ShareViewHolder shareViewHolder, ShareListBean itemData,final int position) {

        try{
            if(itemData != null){
                if (!TextUtils.isEmpty(itemData.profileimageurl)){
                    ImageLoader.getInstance().displayImage(itemData.profileimageurl,shareViewHolder.avatar, imageOptions, null);
                }else{
                    // Cancelling the pending load stops an image requested for an earlier item
                    // from landing in this recycled row after it is cleared.
                    ImageLoader.getInstance().cancelDisplayTask(shareViewHolder.avatar);
                    shareViewHolder.avatar.setImageDrawable(null);
                }
                if (!TextUtils.isEmpty(itemData.createtime)){
                    shareViewHolder.createTime.setText(itemData.createtime);
                }else{
                    shareViewHolder.createTime.setText("");
                }
                if (!TextUtils.isEmpty(itemData.screenname)){
                    shareViewHolder.username.setVisibility(View.VISIBLE);
                    // Names of five or more characters are cut to five and followed by an
                    // ellipsis, so "abcdefg" shows "abcde..." and exactly "abcde" also becomes
                    // "abcde..."; shorter names show unchanged.
                    if(itemData.screenname.length() >= 5){
                        shareViewHolder.username.setText(itemData.screenname.substring(0, 5) + "...");
                    }else {
                        shareViewHolder.username.setText(itemData.screenname);
                    }
                }else{
                    shareViewHolder.username.setVisibility(View.GONE);
                }

                // Type "1" shows the avatar and the user-type label, type "2" shows the avatar
                // without the label, and any other non-empty type hides both. Each description
                // embeds bigbookname, and a null value prints as "null" through string
                // concatenation.
                if(!TextUtils.isEmpty(itemData.type)){
                    if(TextUtils.equals("1",itemData.type)){
                        shareViewHolder.avatar.setVisibility(View.VISIBLE);
                        shareViewHolder.userType.setVisibility(View.VISIBLE);
                        shareViewHolder.userType.setText("新用户");
                        shareViewHolder.description.setText("通过你分享的作品"+"《"+itemData.bigbookname+"》"+"扫码登录了Hotoon");
                    }else if(TextUtils.equals("2",itemData.type)){
                        shareViewHolder.avatar.setVisibility(View.VISIBLE);
                        shareViewHolder.userType.setVisibility(View.GONE);
                        shareViewHolder.description.setText("通过你的召唤，扫码阅读了你分享的漫画《"+itemData.bigbookname+"》");
                    }else{
                        shareViewHolder.avatar.setVisibility(View.GONE);
                        shareViewHolder.userType.setVisibility(View.GONE);
                        shareViewHolder.description.setText("成功邀请好友扫码你分享的漫画《"+itemData.bigbookname+"》");
                    }
                }

                if(!TextUtils.isEmpty(itemData.status)){
                    // Status "1" enables the button with orange text; any other non-empty status
                    // disables it with grey text and a different fixed label.
                    if(TextUtils.equals("1",itemData.status)){
                        shareViewHolder.awardButton.setText("领取奖励金");
                        shareViewHolder.awardButton.setTextColor(Color.parseColor("#FF7900"));
                        shareViewHolder.awardButton.setEnabled(true);
                        shareViewHolder.awardButton.setClickable(true);
                    }else{
                        shareViewHolder.awardButton.setText("已领取");
                        shareViewHolder.awardButton.setTextColor(Color.parseColor("#999999"));
                        shareViewHolder.awardButton.setEnabled(false);
                        shareViewHolder.awardButton.setClickable(false);
                    }
                }

                // The position is captured when the row is bound, so a tap reports the index from
                // the last bind even if rows have moved since.
                shareViewHolder.awardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(clickListener != null)
                            clickListener.onClick(position);
                    }
                });
            }

        }catch (Exception e){
            // An exception anywhere above stops the rest of this row's binding, so the views after
            // that point keep their previous state.
            e.printStackTrace();
        }

    }

    @Override
    public void a(c_2 holder, Object item, int pos) {
        // The casts throw ClassCastException if the item is not a ShareListBean or the holder did
        // not come from b.
        bindView((ShareViewHolder)holder,(ShareListBean)item,pos);
    }

    @Override
    public c_2 b(View itemView) {
        return createViewHolder(itemView);
    }

    public void setClickListener(OnAwardClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnAwardClickListener {
        void onClick(int postion);
    }

    public static class ShareViewHolder extends c_2 {

        CircleImageView avatar;
        TextView username;
        TextView userType;
        TextView createTime;
        TextView awardButton;

        TextView description;

        public ShareViewHolder(View itemView) {
            super(itemView);
            avatar=(CircleImageView)itemView.findViewById(R.id.iv_avatar);
            username=(TextView)itemView.findViewById(R.id.tv_invited_username);
            userType=(TextView)itemView.findViewById(R.id.tv_user_type);
            createTime=(TextView)itemView.findViewById(R.id.tv_creattime);
            awardButton=(TextView)itemView.findViewById(R.id.btn_get_awards);
            description=(TextView)itemView.findViewById(R.id.tv_description);
        }
    }


}
