/*
 * Shows VisitBookModel results in a RecyclerView, framed by an optional single header and footer.
 * The header sits at position 0 and the footer at the last position, with the data rows between.
 * Counting, type selection and binding all read the same three pieces of state: beans, headerView
 * and footerView. Each extra view can be added once. When the list uses a GridLayoutManager, the
 * span lookup installed by updateSpanSizeLookup gives both extra rows the whole row width. Taps on
 * data rows send the data index to a NoneBookItemClickListener.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.VisitBookModel;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NoneBookResultAdapter extends RecyclerView.Adapter {

    public interface NoneBookItemClickListener {
        void onItemClick(String where, View view, int position);
    }

    private List<VisitBookModel> beans;

    private NoneBookItemClickListener clickListener;

    private RecyclerView recyclerView;

    /**
     * getItemViewType hands out these values and createItemViewHolder picks the holder's view from
     * them; they only need to be distinct.
     */
    private int itemType = 1000;

    private View headerView;

    private int headerType = 1001;

    private View footerView;

    private int footerType = 1002;

    private Context context;

    private DisplayImageOptions imageOptions;

    public NoneBookResultAdapter(Context context, DisplayImageOptions imageOptions) {
        this.context = context;
        this.imageOptions = imageOptions;
    }


    /**
     * Swaps the list without any notify call, so a refresh must follow; null is accepted and shows
     * as no data rows.
     */
    public void setBeans(List beans) {
        this.beans = beans;
    }

    public void setOnItemClickListener(NoneBookItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * The header and footer each wrap the single stored View, so that view must not already have a
     * parent elsewhere; only data rows inflate a new layout.
     */
    public NoneBookViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == footerType) {
            return new NoneBookViewHolder(footerView);
        } else if (viewType == headerType) {
            return new NoneBookViewHolder(headerView);
        } else {
            return new NoneBookViewHolder(inflateView(R.layout.item_rv_search_none_book_result));
        }
    }

    /**
     * Binds only data rows: the index is derived from the position, and the header and footer fall
     * through with bean null.
     */
    public void bindViewHolder(final NoneBookViewHolder holder, int position) {
        if (beans == null || beans.isEmpty()) return;
        VisitBookModel bean = null;
        try {
            // Worked case with a header only and two beans (three positions): positions 1 and 2
            // map to beans 0 and 1. Position 0 requests index -1, which throws; the catch leaves
            // bean null, so the header is not touched.
            if (hasHeader()) {
                if (!hasFooter()) {
                    bean = beans.get(position - 1);
                } else {
                    if (position - 1 < beans.size())
                        bean = beans.get(position - 1);
                }
            } else {
                if (!hasFooter()) {
                    bean = beans.get(position);
                } else {
                    // Without a header but with a footer, the footer's position equals
                    // beans.size() and is filtered out here, e.g. position 2 for two beans.
                    if (position < beans.size())
                        bean = beans.get(position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bean != null) {
            // An empty cover URL or name skips the update, so a reused holder keeps what it showed
            // before.
            if(!TextUtils.isEmpty(bean.coverurl)){
                ImageLoader.getInstance().displayImage(bean.coverurl, holder.coverView, imageOptions, null);
            }
            if(!TextUtils.isEmpty(bean.bigbook_name)){
                holder.nameView.setText(bean.bigbook_name);
            }

            if (clickListener != null) {
                // The listener is created on each bind and computes the index when tapped, from
                // the holder's current layout position.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Listener gets the data index, layout position minus one when a header
                        // exists.
                        if (hasHeader()) {
                            clickListener.onItemClick("NoneBookResult", view, holder.getLayoutPosition() - 1);
                        } else {
                            clickListener.onItemClick("NoneBookResult", view, holder.getLayoutPosition());
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // The header and footer each add one to the data count; for example, three books with a
        // footer but no header give four.
        int realCount = (beans == null ? 0 : beans.size());
        if (footerView != null) {
            realCount += 1;
        }
        if (headerView != null) {
            realCount += 1;
        }
        return realCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return headerType;
        } else if (isFooterPosition(position)) {
            return footerType;
        } else {
            return itemType;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((NoneBookViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The first RecyclerView seen is stored, and the grid lookup is then set on it; any exception
     * is printed rather than thrown.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        try {
            if (this.recyclerView == null && this.recyclerView != recyclerView) {
                this.recyclerView = recyclerView;
            }
            updateSpanSizeLookup();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private View inflateView(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * Only one header is allowed, and a repeat call throws. It gets match-parent width and
     * wrap-content height. Notifying an insert at 0 shifts every existing row down by one.
     */
    public void addHeaderView(View headerView) {
        if (hasHeader()) {
            throw new IllegalStateException("hearview has already exists!");
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerView.setLayoutParams(params);
            this.headerView = headerView;
            updateSpanSizeLookup();
            notifyItemInserted(0);

        }
    }

    /**
     * Only one footer is allowed. The footer is stored before getItemCount() - 1 is read, so that
     * value is the footer's own position, e.g. 3 with no header and three books.
     */
    public void addFooterView(View footerView) {
        if (hasFooter()) {
            throw new IllegalStateException("footerView has already exists!");
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(params);
            this.footerView = footerView;
            updateSpanSizeLookup();
            notifyItemInserted(getItemCount() - 1);
        }
    }

    /**
     * Needs an attached RecyclerView with a GridLayoutManager. It then replaces the lookup so that
     * header and footer positions take getSpanCount() cells and data rows take one.
     */
    private void updateSpanSizeLookup() {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager.SpanSizeLookup spanSizeLookup = (((GridLayoutManager) layoutManager).getSpanSizeLookup());
                final GridLayoutManager gridLayoutManager = ((GridLayoutManager) layoutManager);
                (((GridLayoutManager) layoutManager)).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        final boolean fullSpan = isHeaderPosition(position) || isFooterPosition(position);
                        return fullSpan ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
            }
        }
    }

    private boolean hasHeader() {
        return headerView != null;
    }

    public boolean hasFooter() {
        return footerView != null;
    }

    private boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    private boolean isFooterPosition(int position) {
        // Tied to getItemCount, so the footer position moves whenever beans changes or a header is
        // added.
        return hasFooter() && position == getItemCount() - 1;
    }

    /**
     * Serves data, header and footer rows alike; the id lookups run on every wrapped view, but
     * only coverView and nameView are filled, and only for data rows.
     */
    static class NoneBookViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;

        TextView nameView;

        TextView icon1View, icon2View, icon3View;

        public NoneBookViewHolder(View itemView) {
            super(itemView);

            coverView = (ImageView) itemView.findViewById(R.id.book_cover);
            nameView = (TextView) itemView.findViewById(R.id.bookname);
            icon1View = (TextView) itemView.findViewById(R.id.book_icon_1);
            icon2View = (TextView) itemView.findViewById(R.id.book_icon_2);
            icon3View = (TextView) itemView.findViewById(R.id.book_icon_3);
        }
    }
}
