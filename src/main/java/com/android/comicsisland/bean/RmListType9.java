/*
 * Binds a novel list entity into a fixed row of three cover slots. Viewholder caches the covers
 * and names in parallel arrays indexed 0 to 2, and bindDataToHolder walks those slots, pairing
 * slot i with novel i of the entity's list. Each filled cover gets a fresh BookShopBannerBean as
 * its view tag, so the code that handles a cover's click reads the target from the tag rather than
 * from the entity.
 */
package com.android.comicsisland.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.entitys.NovelListEntity;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;

import java.util.List;

/**
 * Novel row of a recommend page section: up to three novel covers with names. Each cover is
 * tagged with a click target that opens the novel's detail (targetmethod "25").
 */
public class RmListType9 extends RmListBasicType<NovelListEntity, RmListType9.Viewholder> {

    @Override
    public int getType(NovelListEntity entity) {
        // View-type id; it must stay distinct from the other RmListType ids.
        return 109;
    }

    @Override
    public RecyclerItemListeners buildHolder(ViewGroup parent) {
        return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview9, parent, false));
    }

    @Override
    public void bindDataToHolder(Viewholder holder, NovelListEntity entity, int position) {
        List<NovelBean> novels = entity.getNovels();
        // The loop runs over the three slots, not over the list, so novels past the third are
        // ignored and a short or null list leaves the trailing slots empty. With two novels, slots
        // 0 and 1 are shown and slot 2 is hidden.
        for (int i = 0; i < holder.covers.length; i++) {
            NovelBean novel = (novels != null && i < novels.size()) ? novels.get(i) : null;
            // The cover's parent is hidden rather than the cover alone so that the slot's name
            // goes with it. The layout must keep each cover and its name under one parent.
            View slot = (View) holder.covers[i].getParent();
            if (novel == null) {
                // The tag is cleared so a recycled slot keeps no earlier target.
                holder.covers[i].setTag(null);
                // INVISIBLE, not GONE, keeps the empty slot's width, so the remaining covers stay
                // in their columns.
                slot.setVisibility(View.INVISIBLE);
                continue;
            }
            // The slot is shown again on every bind because a recycled holder may still carry
            // INVISIBLE from a shorter list.
            slot.setVisibility(View.VISIBLE);
            BookShopBannerBean target = new BookShopBannerBean();
            target.targetmethod = "25";
            target.targetargument = novel.novelid;
            holder.covers[i].setTag(target);
            holder.names[i].setText(novel.name);
            ImageLoader.getInstance().displayImage(novel.coverurl, holder.covers[i], imageOptions, null);
        }
    }

    public static class Viewholder extends RecyclerItemListeners {

        /**
         * covers[i] and names[i] belong to the same slot, and the length of covers sets how many
         * novels a row can show.
         */
        ImageView[] covers = new ImageView[3];
        TextView[] names = new TextView[3];

        public Viewholder(View itemView) {
            this(itemView, null, null);
        }

        public Viewholder(View itemView, OnItemClickListener listener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView, listener, onItemLongClickListener);
            covers[0] = (ImageView) itemView.findViewById(R.id.rmTypeView9_smailCoverImg1);
            covers[1] = (ImageView) itemView.findViewById(R.id.rmTypeView9_smailCoverImg2);
            covers[2] = (ImageView) itemView.findViewById(R.id.rmTypeView9_smailCoverImg3);
            names[0] = (TextView) itemView.findViewById(R.id.rmTypeView9_bookName1);
            names[1] = (TextView) itemView.findViewById(R.id.rmTypeView9_bookName2);
            names[2] = (TextView) itemView.findViewById(R.id.rmTypeView9_bookName3);
        }
    }
}
