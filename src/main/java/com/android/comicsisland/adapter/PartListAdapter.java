/*
 * Binds each PartInfoBean into a holder with name, date and lock views. The name turns red when
 * its part_id matches currentPartId and is capped in width once a screen width is known. The lock
 * shows only when a book is given, the chapter is not free and UserStateUtil says this book needs
 * unlocking; its picture depends on buy. Lock taps reach the child click listener with the
 * holder's current adapter position, and release drops the listener and clears the data.
 */
package com.android.comicsisland.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.utils.DateUtils;
import com.android.comicsisland.utils.UserStateUtil;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.SingleTypeAdapter;
import com.quadelia.hfrecyleviewlib.c_2;

import java.util.List;

/**
 * Chapters of a comic on its detail page: name, date, and for charged chapters of a book that
 * needs unlocking a lock (or an unlocked mark once bought); the chapter last read is shown in
 * red. data is the shown list itself, so the page can reverse it in place to change the order.
 */
public class PartListAdapter extends SingleTypeAdapter<PartListAdapter.PartHolder, PartInfoBean> {

    /** The shown chapters (the same list as the adapter's data). */
    public List<PartInfoBean> data;

    private final BigBookBean bigBook;
    private String currentPartId;
    private int screenWidth;
    private c_2.e childClickListener;

    public PartListAdapter(int layoutId, BigBookBean bigBook) {
        super(layoutId);
        this.bigBook = bigBook;
        this.data = i;
    }

    /** The chapter last read, shown in red. */
    public void setCurrentPartId(String partId) {
        this.currentPartId = partId;
        // Redrawing lets the previously red row turn back to grey.
        notifyDataSetChanged();
    }

    /** Chapter names are kept within two thirds of the screen's width. */
    public void setScreenWidth(int screenWidth) {
        // There is no redraw here, so the width takes effect from the next bind; set it before the
        // list is shown.
        this.screenWidth = screenWidth;
    }

    /** Taps on a row's lock, reported with the row's adapter position. */
    public void setOnItemChildClickListener(c_2.e listener) {
        this.childClickListener = listener;
        // Redrawing gives rows that are already bound the new listener, or removes it when null.
        notifyDataSetChanged();
    }

    /** Drops the chapters and the listeners when the page goes away. */
    public void release() {
        childClickListener = null;
        clear();
    }

    @Override
    public PartHolder newHolder(View itemView) {
        return new PartHolder(itemView);
    }

    @Override
    public void bindItem(final PartHolder holder, PartInfoBean part, int position) {
        holder.name.setText(part.getName());
        if (screenWidth > 0) {
            // Two thirds in integer pixels: a 1080 px screen caps names at 720 px. With no width
            // set, the layout's own limit stays.
            holder.name.setMaxWidth(screenWidth * 2 / 3);
        }
        // TextUtils.equals treats two nulls as equal, so with no current chapter set, a chapter
        // whose part_id is null also shows red.
        holder.name.setTextColor(TextUtils.equals(part.getPart_id(), currentPartId)
                ? Color.parseColor("#f43535") : Color.parseColor("#333333"));
        holder.date.setText(DateUtils.formatDate(part.createtime));
        // Short-circuiting means UserStateUtil is only asked for charged chapters of a known book.
        boolean locked = bigBook != null && !part.isFree()
                && UserStateUtil.isUnlockRequired(holder.itemView.getContext(), bigBook.bigbook_id);
        if (locked) {
            holder.lock.setVisibility(View.VISIBLE);
            // Only buy equal to "1" shows the unlocked picture; any other value, null included,
            // shows the lock.
            holder.lock.setImageResource(TextUtils.equals(part.buy, "1") ? R.drawable.vip_unlock : R.drawable.vip_lock);
        } else {
            // GONE rather than INVISIBLE lets the row reflow as if the lock were absent.
            holder.lock.setVisibility(View.GONE);
        }
        // A new click listener is made per bind. Null removes any earlier one, so recycled rows
        // never keep a stale listener.
        holder.lock.setOnClickListener(childClickListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked again at tap time because release can null it after the
                // row was bound.
                if (childClickListener != null) {
                    // getAdapterPosition gives the row's current index, which may be
                    // RecyclerView.NO_POSITION while the row is being removed.
                    childClickListener.OnItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    public static class PartHolder extends RecyclerItemListeners {
        TextView name;
        TextView date;
        ImageView lock;

        public PartHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.part_list_name);
            date = (TextView) itemView.findViewById(R.id.part_list_date);
            lock = (ImageView) itemView.findViewById(R.id.part_list_lock);
        }
    }
}
