/*
 * Feeds book search results into a RecyclerView that may have one header before the items and one
 * footer after them. Item count, view type and the header and footer position checks all come from
 * those two views plus the items list, so every item index is the adapter position minus one once
 * a header exists. prependItems keeps the page it was given so bindViewHolder can draw a divider
 * where that page ends and appended rows begin. On a grid layout, the installed span lookup
 * stretches the header and footer across every column.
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

import com.android.comicsisland.bean.SearchBookResultBean;
import com.android.comicsisland.utils.NumberUtils;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchBookAdapter extends RecyclerView.Adapter {

    /**
     * Stores item rows only; the header and footer live in their own fields and are counted on top
     * of this list.
     */
    private List<SearchBookResultBean> items = new ArrayList<SearchBookResultBean>();
    /**
     * Refers to the very list passed to prependItems, so clearing here also empties the caller's
     * list.
     */
    private List<SearchBookResultBean> firstPage;
    private OnBookItemClickListener itemClickListener;
    private Context context;
    private DisplayImageOptions imageOptions;

    /**
     * These codes only need to be distinct; getItemViewType returns them and buildViewHolder
     * branches on them.
     */
    private int TYPE_ITEM = 1000;
    private int TYPE_HEADER = 1001;
    private int TYPE_FOOTER = 1002;

    private View headerView;
    private View footerView;

    /**
     * This stays null until attachment, and until then applySpanSizeLookup has nothing to
     * configure.
     */
    private RecyclerView recyclerView;

    public SearchBookAdapter(Context context, DisplayImageOptions imageOptions) {
        this.context = context;
        this.imageOptions = imageOptions;
    }

    public void prependItems(List<SearchBookResultBean> items) {
        this.firstPage = items;
        this.items.addAll(0, items);
        notifyItemInserted(0);
    }

    public void appendItems(List<SearchBookResultBean> items) {
        int lastIndex = this.items.size();
        this.items.addAll(lastIndex, items);
        notifyItemInserted(lastIndex);
    }
    /**
     * The old size is taken first because the lists are empty afterwards; for 8 items, 8 removals
     * are notified starting at 0. Exceptions are printed and not rethrown.
     */
    public void clearItems() {
        try {
            int size = items.size();
            if (firstPage != null) {
                firstPage.clear();
            }
            if (items != null) {
                items.clear();
            }
            notifyItemRangeRemoved(0, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return buildViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((BookViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // Example: 6 items plus a footer and no header give 7 positions, items at 0 to 5 and the
        // footer at 6; an empty list with both views gives 2.
        int count = 0;
        if (items != null && !items.isEmpty()) {
            count = items.size();
        }
        if (hasFooter()) {
            count++;
        }
        return hasHeader() ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // Checking the header first means position 0 is always the header when one exists, even if
        // the footer would also be the last position.
        return isHeaderPosition(position) ? TYPE_HEADER : isFooterPosition(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        try {
            // Only the first RecyclerView ever attached is kept, since the field is assigned just
            // while null; applySpanSizeLookup still runs on each attach.
            if (this.recyclerView == null && this.recyclerView != recyclerView) {
                this.recyclerView = recyclerView;
            }
            applySpanSizeLookup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(OnBookItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The header and footer types reuse their single stored views; item rows are inflated without
     * a parent, so layout attributes on the item layout's root are ignored.
     */
    public BookViewHolder buildViewHolder(ViewGroup viewGroup, int type) {
        View view;
        if (type == TYPE_FOOTER) {
            return new BookViewHolder(footerView);
        } else if (type == TYPE_HEADER) {
            return new BookViewHolder(headerView);
        } else
            view = inflate3(R.layout.item_rv_search_book_result);
        return new BookViewHolder(view);
    }

    public void bindViewHolder(final BookViewHolder holder, int position) {
        SearchBookResultBean itemData = null;
        // A header takes position 0, so the items start one position down.
        int index = hasHeader() ? position - 1 : position;
        try {
            // The header position is skipped here; the footer's index equals items.size(), so no
            // bean is read for it and the divider code leaves it alone. An exception is printed
            // and binding continues with itemData as set so far.
            if (items != null && !items.isEmpty() && !isHeaderPosition(position)) {
                // Past the last item is the footer.
                if (hasFooter()) {
                    if (index < items.size()) {
                        itemData = items.get(index);
                    }
                } else {
                    itemData = items.get(index);
                }

                // Example: a first page of 4 and 10 items in total show the divider under index 3
                // only; if all 4 items are the first page, index 3 hides it. Every other item row
                // hides it, so recycled rows don't keep it.
                if (firstPage != null && !firstPage.isEmpty()) {
                    if (index == firstPage.size() - 1) {
                        if (firstPage.size() < items.size()) {
                            holder.divider.setVisibility(View.VISIBLE);
                        } else {
                            holder.divider.setVisibility(View.GONE);
                        }
                    } else if (index < items.size()) {
                        holder.divider.setVisibility(View.GONE);
                    }
                } else {
                    if (holder.divider != null) {
                        holder.divider.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty cover URL, name, click rate or author keeps whatever the recycled row showed
        // before; the hot tag is shown for any non-empty isHot value and hidden otherwise.
        if (itemData != null) {
            if (!TextUtils.isEmpty(itemData.coverurl)) {
                ImageLoader.getInstance().displayImage(itemData.coverurl, holder.cover,
                        imageOptions, null);
            }
            if (!TextUtils.isEmpty(itemData.name)) {
                holder.name.setText(itemData.name);
            }
            if (!TextUtils.isEmpty(itemData.isHot)) {
                holder.hotTag.setVisibility(View.VISIBLE);
            } else {
                holder.hotTag.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(itemData.clickrate)) {
                holder.clickRate.setText(NumberUtils.formatNumber(itemData.clickrate));
            }
            if (!TextUtils.isEmpty(itemData.author)) {
                holder.author.setText(itemData.author);
            }
            if (!TextUtils.isEmpty(itemData.keyword)) {
                holder.label.setText(itemData.keyword);
            } else {
                holder.label.setVisibility(View.VISIBLE);
            }

            if (itemClickListener != null) {
                // A new listener is set on every bind, and it reads the layout position at click
                // time, so the index stays correct after rows shift without a rebind.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (hasHeader()) {
                            // With a header the reported position is the layout position minus one.
                            itemClickListener.onItemClick("BookResult", view, holder.getLayoutPosition() - 1);
                        } else {
                            itemClickListener.onItemClick("BookResult", view, holder.getLayoutPosition());
                        }
                    }
                });
            }
            // The limited icon is hidden first and shown only for limited items, so a recycled row
            // does not keep it.
            holder.limitedIcon.setVisibility(View.GONE);
            // Only the exact string "1" shows the icon; any other non-empty value leaves it
            // hidden.
            if (!TextUtils.isEmpty(itemData.islimited)) {
                if(itemData.islimited.equals("1")){
                     holder.limitedIcon.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * The collect argument receives the fixed tag "BookResult", and position is the index into the
     * items list.
     */
    public interface OnBookItemClickListener {
        void onItemClick(String collect, View view, int position);
    }

    private View inflate3(int layoutResId) {
        return LayoutInflater.from(context).inflate(layoutResId, null);
    }

    static class BookViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView name, hotTag, clickRate, author, label;
        View divider;
        private final ImageView limitedIcon;

        public BookViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.book_cover);
            name = (TextView) itemView.findViewById(R.id.bookname);
            hotTag = (TextView) itemView.findViewById(R.id.bookItem_search_hot);
            clickRate = (TextView) itemView.findViewById(R.id.book_hot_num);
            author = (TextView) itemView.findViewById(R.id.book_author);
            label = (TextView) itemView.findViewById(R.id.book_label);
            divider = itemView.findViewById(R.id.line_search_item);
            limitedIcon = (ImageView) itemView.findViewById(R.id.islimited);
        }

    }

    public void setHeaderView(View headerView) {
        // A second header is rejected with an exception before any state changes.
        if (hasHeader()) throw new IllegalStateException("hearview has already exists!");
        //自动填充headView的宽
        headerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        this.headerView = headerView;
        // The lookup is reapplied so an attached grid gives the header a full row; the insertion
        // at position 0 is announced after that.
        applySpanSizeLookup();
        notifyItemInserted(0);
    }

    public void setFooterView(View footerView) {
        if (hasFooter()) throw new IllegalStateException("footerView has already exists!");
        //自动填充footview的宽
        footerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        this.footerView = footerView;
        applySpanSizeLookup();
        // The footer is already set when this runs, so getItemCount includes it and count minus
        // one is its position; 6 items without a header notify position 6.
        notifyItemInserted(getItemCount() - 1);
    }


    // GridLayoutManager下让头部和尾部占满一整行
    private void applySpanSizeLookup() {
        // Before attachment this is skipped, which is why onAttachedToRecyclerView calls it again.
        // The lookup replaces any earlier one and checks positions against the live count, so with
        // 4 spans the header and footer take 4 and each book takes 1.
        if (recyclerView != null) {
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).getSpanSizeLookup();
                ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isHeaderPosition(position) || isFooterPosition(position) ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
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
        // With 7 positions the footer is at 6; with only a footer and no items or header, it sits
        // at position 0.
        return hasFooter() && position == getItemCount() - 1;
    }
}
