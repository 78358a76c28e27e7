/*
 * Binds PartInfoBean chapters to list items for chapter selection. b builds a PartViewHolder,
 * which looks up the title, VIP tag, pay tag and location views once. a styles each item from the
 * bean's isDown and isCheck flags, its price, limit and buy fields, and the adapter's vipType,
 * comicId and selectedPartId.
 */
package com.android.comicsisland.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.utils.ComicUtils;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;

public class PartAdapter extends k<PartInfoBean, PartAdapter.PartViewHolder> {
    /**
     * "1" selects the paid-chapter lock icons; any other value selects the member tag icons.
     */
    private String vipType;
    private String comicId;
    /**
     * Part id whose item gets the location marker; null or empty marks none.
     */
    private String selectedPartId;

    public PartAdapter(int resLayout, String vipType, String comicId, String selectedPartId) {
        super(resLayout);
        this.vipType = vipType;
        this.comicId = comicId;
        this.selectedPartId = selectedPartId;
    }

    @Override
    public PartViewHolder b(View itemView) {
        return new PartViewHolder(itemView);
    }

    @Override
    public void a(PartViewHolder holder, PartInfoBean bean, int position) {
        View view = holder.itemView;

        // A downloaded part is always drawn gray, whatever its isCheck value; only parts not yet
        // downloaded show the yellow checked style or the gray outline.
        if (bean.isDown) {
            holder.titleText.setTextColor(view.getContext().getResources().getColor(R.color.C10));
            view.setBackgroundResource(R.drawable.bg_solid_gray);
        } else {
            holder.titleText.setTextColor(view.getContext().getResources().getColor(R.color.c3));
            if (bean.isCheck) {
                view.setBackgroundResource(R.drawable.bg_solid_yellow_stroke_yellow);
            } else {
                view.setBackgroundResource(R.drawable.bg_stroke_gray);
            }
        }

        // Both tags are hidden when the comic is unlocked, when the part has no current price, or
        // when islimited is "1". For example, vipType "1" with buy "1" shows the pay tag with the
        // unlock icon.
        if (ComicUtils.isComicUnlocked(view.getContext(), comicId) || TextUtils.isEmpty(bean.currentprice) || TextUtils.equals(bean.islimited, "1")) {
            holder.vipTagImage.setVisibility(View.GONE);
            holder.payTagImage.setVisibility(View.GONE);
        } else {
            if (TextUtils.equals(vipType, "1")) {//付费
                holder.payTagImage.setVisibility(View.VISIBLE);
                holder.vipTagImage.setVisibility(View.GONE);

                if (TextUtils.equals(bean.buy, "1")) {//已经解锁
                    holder.payTagImage.setImageResource(R.drawable.vip_unlock);
                } else {//没有解锁
                    holder.payTagImage.setImageResource(R.drawable.vip_lock);
                }
            } else {//会员

                holder.vipTagImage.setVisibility(View.VISIBLE);
                holder.payTagImage.setVisibility(View.GONE);
                if (TextUtils.equals(bean.buy, "1")) {
                    holder.vipTagImage.setImageResource(R.drawable.ic_part_vip_buyed);
                } else {
                    holder.vipTagImage.setImageResource(R.drawable.ic_part_vip);
                }

            }
        }

        // Only the part whose id equals selectedPartId shows the location marker; all others hide
        // it.
        if (!TextUtils.isEmpty(selectedPartId) && selectedPartId.equals(bean.getPart_id())) {
            holder.locationImage.setVisibility(View.VISIBLE);
        } else {
            holder.locationImage.setVisibility(View.GONE);
        }

        // The title is written only when the bean's name is non-empty.
        if (!TextUtils.isEmpty(bean.getName())) {
            holder.titleText.setText(bean.getName());
        }
    }

    public static class PartViewHolder extends c_2 {
        TextView titleText;
        ImageView vipTagImage;//会员标识
        ImageView payTagImage;//列表收费标识
        ImageView locationImage;//定位
        public PartViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.downComic_title);
            vipTagImage = (ImageView) itemView.findViewById(R.id.downComic_vipTagImg);
            payTagImage = (ImageView) itemView.findViewById(R.id.downComic_payTagImg);
            locationImage = (ImageView) itemView.findViewById(R.id.downComic_location);
        }
    }
}
