/*
 * Binds chapter rows for one book. Each PartInfoBean gets a lock badge, its name and date, and a
 * cover; the chapter whose id equals partId also gets a marker and red text. The BigBookBean
 * decides whether unlocking applies and, through status "1", whether covers and the frame are
 * hidden.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.DateUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.UserStateUtil;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.SingleTypeAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChapterListAdapter extends SingleTypeAdapter<ChapterListAdapter.PartViewHolder, PartInfoBean> {
    private String partId;
    private BigBookBean bigBook;

    public ChapterListAdapter(int headerCount, BigBookBean info,String partId) {
        super(headerCount);
        this.partId = partId;
        bigBook = info;
    }

    @Override
    public PartViewHolder newHolder(View itemView) {
        return new PartViewHolder(itemView);
    }

    @Override
    public void bindItem(PartViewHolder holder, PartInfoBean bean, int pos) {
        //is locked
        if (!UserStateUtil.isUnlockRequired(holder.itemView.getContext(), bigBook==null?"":bigBook.bigbook_id) || bean.isFree()) {
            holder.lockIcon.setVisibility(View.GONE);
        } else {
            // Without book data a locked chapter returns here, so the rest of the row keeps
            // whatever a recycled holder last showed.
            if (bigBook == null) {
                return;
            }
            holder.lockIcon.setVisibility(View.VISIBLE);
            if (TextUtils.equals(bean.buy,"1")) {
                holder.lockIcon.setImageResource(R.drawable.vip_unlock);
            } else {
                holder.lockIcon.setImageResource(R.drawable.vip_lock);
            }
        }
        //is reading
        holder.frameView.setVisibility(View.GONE);
        if (TextUtils.equals(bean.getPart_id(),partId)) {
            Context context = holder.itemView.getContext();
            Drawable drawable = context.getResources().getDrawable(R.drawable.read_part_mark);// 必须设定图片大小，否则不显示
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // The marker goes to the right of the name, 6dp away from it.
            holder.partNameView.setCompoundDrawables(null, null, drawable, null);
            holder.partNameView.setCompoundDrawablePadding(DensityUtils.dpToPx(context, 6.0F));
            holder.partNameView.setTextColor(Color.parseColor("#f43535"));
            // The frame marks the current chapter unless the book's status is "1"; it was reset to
            // hidden above for every row.
            if(bigBook == null || !TextUtils.equals(bigBook.status, "1")){
                holder.frameView.setVisibility(View.VISIBLE);
            }
        } else {
            // Other rows clear the marker and colour, which stops a recycled holder from keeping
            // them.
            holder.partNameView.setCompoundDrawables(null, null, null, null);
            holder.partNameView.setTextColor(Color.parseColor("#333333"));
        }
        //set text
        holder.partNameView.setText(bean.getName());
        holder.updateDateView.setText(DateUtils.formatDate(bean.createtime));
        //set image
        if (bigBook != null && TextUtils.equals(bigBook.status, "1")) {
            holder.coverView.setVisibility(View.GONE);
        } else {
            holder.coverView.setVisibility(View.VISIBLE);

            //展示分话封面,没有时用整本封面
            String coverUrl = bean.partcoverurl;
            if (TextUtils.isEmpty(coverUrl) && bigBook != null) {
                coverUrl = bigBook.coverurl;
            }
            // A new options builder is made on each bind; the image is disk-cached, with the
            // loading drawable from the bubble R class shown meanwhile.
            ImageOptionsBuilder builder  = new ImageOptionsBuilder();

            ImageLoader.getInstance().displayImage(coverUrl,
                    holder.coverView, builder.buildDiskCacheOptions(com.peltario.comic.bubble.R.drawable.loading_land), null);
        }

    }

    /**
     * Holds the row views, each found once by id.
     */
    public static class PartViewHolder extends RecyclerItemListeners {
        public ImageView coverView;
        public  ImageView lockIcon;
        public  TextView partNameView;
        public  TextView updateDateView;
        public ImageView frameView;

        public PartViewHolder(View v) {
            super(v);
            coverView = (ImageView) v.findViewById(R.id.cover);
            lockIcon = (ImageView) v.findViewById(R.id.clock);
            partNameView = (TextView) v.findViewById(R.id.partName);
            updateDateView = (TextView) v.findViewById(R.id.updataDate);
            frameView = (ImageView) v.findViewById(R.id.frame);
        }
    }
}
