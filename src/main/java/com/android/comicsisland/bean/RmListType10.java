/*
 * Fills a fixed grid of six covers from the entity's book list, slot by slot. Each book gets its
 * name, its cover image and a BookShopBannerBean tag holding targetmethod "4" and the book id;
 * slots past the end of the list are hidden. The grid size comes from the holder arrays, so
 * changing it means changing the layout ids and both arrays together.
 */
package com.android.comicsisland.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.entitys.ComicGridEntity;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;

import java.util.List;

/**
 * Six-comic grid of a recommend page section (two rows of three covers with names). Each cover is
 * tagged with a click target that opens the comic (targetmethod "4").
 */
public class RmListType10 extends RmListBasicType<ComicGridEntity, RmListType10.Viewholder> {

    @Override
    public int getType(ComicGridEntity entity) {
        // View-type id; it must stay distinct from the other RmListType ids.
        return 110;
    }

    @Override
    public RecyclerItemListeners buildHolder(ViewGroup parent) {
        return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview10, parent, false));
    }

    @Override
    public void bindDataToHolder(Viewholder holder, ComicGridEntity entity, int position) {
        List<VisitBookModel> books = entity.getBookList();
        // Loops over the six slots, not the books, so books past six are ignored and a short or
        // null list leaves the remaining slots empty.
        for (int i = 0; i < holder.covers.length; i++) {
            VisitBookModel book = (books != null && i < books.size()) ? books.get(i) : null;
            // The cover's parent view is the slot shown or hidden, so the layout must wrap each
            // cover in its own container.
            View slot = (View) holder.covers[i].getParent();
            if (book == null) {
                // Clears the tag so a reused holder keeps no target from an earlier bind.
                holder.covers[i].setTag(null);
                // INVISIBLE rather than GONE keeps the slot's space. Example: with four books,
                // slots 0 to 3 show and slots 4 and 5 hide, yet the shown covers stay in their
                // usual columns.
                slot.setVisibility(View.INVISIBLE);
                continue;
            }
            // Shown again because a reused holder may have hidden this slot for a shorter list.
            slot.setVisibility(View.VISIBLE);
            // A fresh target on each bind, carrying the book's bigbook_id as its argument.
            BookShopBannerBean target = new BookShopBannerBean();
            target.targetmethod = "4";
            target.targetargument = book.bigbook_id;
            holder.covers[i].setTag(target);
            holder.names[i].setText(book.bigbook_name);
            ImageLoader.getInstance().displayImage(book.coverurl, holder.covers[i], imageOptions, null);
        }
    }

    public static class Viewholder extends RecyclerItemListeners {

        ImageView[] covers = new ImageView[6];
        TextView[] names = new TextView[6];

        public Viewholder(View itemView) {
            this(itemView, null, null);
        }

        public Viewholder(View itemView, OnItemClickListener listener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView, listener, onItemLongClickListener);
            covers[0] = (ImageView) itemView.findViewById(R.id.rmTypeView10_smailCoverImg1);
            covers[1] = (ImageView) itemView.findViewById(R.id.rmTypeView10_smailCoverImg2);
            covers[2] = (ImageView) itemView.findViewById(R.id.rmTypeView10_smailCoverImg3);
            covers[3] = (ImageView) itemView.findViewById(R.id.rmTypeView10_smailCoverImg4);
            covers[4] = (ImageView) itemView.findViewById(R.id.rmTypeView10_smailCoverImg5);
            covers[5] = (ImageView) itemView.findViewById(R.id.rmTypeView10_smailCoverImg6);
            names[0] = (TextView) itemView.findViewById(R.id.rmTypeView10_bookName1);
            names[1] = (TextView) itemView.findViewById(R.id.rmTypeView10_bookName2);
            names[2] = (TextView) itemView.findViewById(R.id.rmTypeView10_bookName3);
            names[3] = (TextView) itemView.findViewById(R.id.rmTypeView10_bookName4);
            names[4] = (TextView) itemView.findViewById(R.id.rmTypeView10_bookName5);
            names[5] = (TextView) itemView.findViewById(R.id.rmTypeView10_bookName6);
        }
    }
}
