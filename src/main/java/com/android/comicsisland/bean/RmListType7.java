/*
 * Binds a special-topic entity into one tile of the recommend list. buildHolder inflates the tile
 * layout and caches its four views in Viewholder, and bindDataToHolder refills them each time the
 * holder is used or reused. The cover loads through the shared ImageLoader with the imageOptions
 * this type inherits from RmListBasicType.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.entitys.SpecialTopicEntity;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;

/**
 * Tile of a recommend page section for a special topic or a video: cover with a count and its
 * icon, title and brief. A tap on the tile opens the entity's target through the page's item click.
 */
public class RmListType7 extends RmListBasicType<SpecialTopicEntity, RmListType7.Viewholder> {

    @Override
    public int getType(SpecialTopicEntity entity) {
        // View-type id; it must stay distinct from the other RmListType ids.
        return 106;
    }

    @Override
    public RecyclerItemListeners buildHolder(ViewGroup parent) {
        return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview7, parent, false));
    }

    @Override
    public void bindDataToHolder(Viewholder holder, SpecialTopicEntity entity, int position) {
        ImageLoader.getInstance().displayImage(entity.getCoverUrl(), holder.coverImg, imageOptions, null);
        holder.count.setText(entity.getCount());
        // The icon sits at the start (left) of the count text, and the three zeros leave the other
        // sides without a drawable.
        holder.count.setCompoundDrawablesWithIntrinsicBounds(entity.getIconRes(), 0, 0, 0);
        holder.title.setText(entity.getTitle());
        // Visibility is set on every bind, not only when hiding, because a recycled holder may
        // still carry GONE from an entity without a brief. GONE also removes the brief's space, so
        // the title closes up.
        holder.brief.setVisibility(TextUtils.isEmpty(entity.getBrief()) ? View.GONE : View.VISIBLE);
        holder.brief.setText(entity.getBrief());
    }

    public static class Viewholder extends RecyclerItemListeners {

        ImageView coverImg;
        TextView count, title, brief;

        /**
         * buildHolder uses this form, so holders of this type pass null for both the click and the
         * long-click listener.
         */
        public Viewholder(View itemView) {
            this(itemView, null, null);
        }

        public Viewholder(View itemView, OnItemClickListener listener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView, listener, onItemLongClickListener);
            coverImg = (ImageView) itemView.findViewById(R.id.rmTypeView7_coverImg);
            count = (TextView) itemView.findViewById(R.id.rmTypeView7_count);
            title = (TextView) itemView.findViewById(R.id.rmTypeView7_title);
            brief = (TextView) itemView.findViewById(R.id.rmTypeView7_brief);
        }
    }
}
