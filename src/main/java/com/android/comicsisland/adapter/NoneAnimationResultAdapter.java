/*
 * Shows VideoCategoryBean results in a RecyclerView, with an optional single header and footer
 * around the data rows. Positions run header at 0, then the data rows, then the footer last.
 * getItemCount, getItemViewType and bindViewHolder all depend on whether headerView and footerView
 * are set, so those two fields and beans are the shared state. addHeaderView and addFooterView may
 * each be called once. In a GridLayoutManager, updateSpanSizeLookup makes both extra rows span the
 * full width, and onAttachedToRecyclerView installs that lookup again, so adding them before
 * attachment still takes effect.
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

import com.android.comicsisland.bean.VideoCategoryBean;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NoneAnimationResultAdapter extends RecyclerView.Adapter {

    public interface NoneAnimationItemClickListener {
        void onItemClick(String where, View view, int position);
    }

    private List<VideoCategoryBean> beans;

    private NoneAnimationItemClickListener clickListener;

    private RecyclerView recyclerView;

    /**
     * The three type values only need to differ from each other; getItemViewType returns one of
     * them and createItemViewHolder branches on it.
     */
    private int itemType = 1000;

    private View headerView;

    private int headerType = 1001;

    private View footerView;

    private int footerType = 1002;

    private Context context;

    private DisplayImageOptions imageOptions;

    public NoneAnimationResultAdapter(Context context, DisplayImageOptions imageOptions) {
        this.context = context;
        this.imageOptions = imageOptions;
    }


    /**
     * Replaces the list reference without notifying, so the caller must trigger a refresh
     * afterwards; a null list counts as zero data rows.
     */
    public void setBeans(List beans) {
        this.beans = beans;
    }

    public void setOnItemClickListener(NoneAnimationItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Header and footer types wrap the one View stored by addHeaderView or addFooterView instead
     * of inflating, so each of those rows exists once; parent is not used.
     */
    public NoneAnimationViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == footerType) {
            return new NoneAnimationViewHolder(footerView);
        } else if (viewType == headerType) {
            return new NoneAnimationViewHolder(headerView);
        } else {
            return new NoneAnimationViewHolder(inflateView(R.layout.item_rv_search_none_animation_result));
        }
    }

    /**
     * Turns the adapter position into a data index and fills the cover and name; header and footer
     * positions end with bean still null and are left untouched.
     */
    public void bindViewHolder(final NoneAnimationViewHolder holder, int position) {
        if (beans == null || beans.isEmpty()) return;
        VideoCategoryBean bean = null;
        try {
            // Example with a header, three beans and a footer (five positions): positions 1 to 3
            // read beans 0 to 2. The footer at 4 gives index 3, which fails the size check. The
            // header at 0 asks for index -1, whose get throws and is caught below.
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
                    if (position < beans.size())
                        bean = beans.get(position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bean != null) {
            if(!TextUtils.isEmpty(bean.coverurl)){
                ImageLoader.getInstance().displayImage(bean.coverurl, holder.coverView, imageOptions, null);
            }
            if(!TextUtils.isEmpty(bean.name)){
                holder.nameView.setText(bean.name);
            }

            if (clickListener != null) {
                // A fresh listener is set on each bind; it reads getLayoutPosition at click time,
                // so the reported index follows later inserts such as an added header.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position sent to the listener is the layout position minus one when a
                        // header exists, which is the data index.
                        if (hasHeader()) {
                            clickListener.onItemClick("NoneAnimationResult", view, holder.getLayoutPosition() - 1);
                        } else {
                            clickListener.onItemClick("NoneAnimationResult", view, holder.getLayoutPosition());
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: four beans plus a header and a footer give six positions; no data with only a
        // header gives one.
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
        // The header is tested first, so with only a header and no data, position 0 is the header.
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
        bindViewHolder((NoneAnimationViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        try {
            // Only the first RecyclerView is stored; a later attachment still reruns the lookup,
            // but on the stored view.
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
     * A second call throws IllegalStateException. Full-width, wrap-height params make the header
     * stretch across the list, and notifyItemInserted(0) tells the RecyclerView that every data
     * row moved down by one.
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
     * Same once-only rule as addHeaderView. The insert position is computed after footerView is
     * set, so getItemCount() - 1 is the footer itself, e.g. 4 with a header and three beans.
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
     * Does nothing without an attached RecyclerView or with a non-grid layout manager. Otherwise
     * it installs a lookup giving header and footer positions the full span count and each data
     * row one span; in a three-span grid, the header takes all three cells.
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
                        // Checked on every call, so the lookup follows later header, footer or
                        // data changes without being installed again.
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
        return hasFooter() && position == getItemCount() - 1;
    }

    /**
     * Built for every row type, header and footer views included, so its lookups also run on those
     * views; bindViewHolder only fills coverView and nameView on data rows.
     */
    static class NoneAnimationViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;

        TextView nameView;

        TextView icon1View, icon2View, icon3View;

        public NoneAnimationViewHolder(View itemView) {
            super(itemView);

            coverView = (ImageView) itemView.findViewById(R.id.book_cover);
            nameView = (TextView) itemView.findViewById(R.id.bookname);
            icon1View = (TextView) itemView.findViewById(R.id.book_icon_1);
            icon2View = (TextView) itemView.findViewById(R.id.book_icon_2);
            icon3View = (TextView) itemView.findViewById(R.id.book_icon_3);
        }
    }
}
