/*
 * Wraps a subclass's content rows in a RecyclerView adapter that puts prebuilt header rows before
 * them and footer rows after them. Positions run headers [0, H), content [H, H+C), footers [H+C,
 * H+C+F), where C comes from getContentCount. getItemViewType reports a header or footer's own
 * viewType, onCreateViewHolder hands back the stored holder for that type, and onBindViewHolder
 * only makes those rows span full width. Content rows go to the abstract create and bind methods,
 * with positions shifted by the header count.
 */
package com.android.comicsisland.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V>
{

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CONTENT = 1;

    private final Context context;

    /**
     * Optional view that is shown while getContentCount() is 0 and hidden otherwise; getItemCount
     * refreshes it on every recount.
     */
    private View emptyView;

    private final List<ViewTypeHolder> headerItems;
    private final List<ViewTypeHolder> footerItems;

    public HeaderFooterAdapter(Context context)
    {
        this.context = context;
        headerItems = new ArrayList<ViewTypeHolder>();
        footerItems = new ArrayList<ViewTypeHolder>();
    }

    public Context getContext()
    {
        return context;
    }


    /**
     * The view must not be null, because its visibility is set here at once.
     */
    public void setEmptyView(View view)
    {
        this.emptyView = view;
        view.setVisibility(getContentCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Final so the header and footer counts are always part of the total; for example, 2 headers,
     * 5 content rows and 1 footer give 8.
     */
    @Override
    public final int getItemCount()
    {
        int count = headerItems.size() + getContentCount();
        count += footerItems.size();

        if (emptyView != null)
        {
            emptyView.setVisibility(getContentCount() == 0 ? View.VISIBLE : View.GONE);
        }

        return count;
    }

    public ViewTypeHolder addHeader(int viewType, V viewHolder)
    {
        ViewTypeHolder holder = new ViewTypeHolder(viewType, viewHolder);
        addHeaderItem(holder);
        return holder;
    }

    public void addHeaderItem(ViewTypeHolder holder)
    {
        headerItems.add(holder);
        // The position reported is the inserted header's index, the last header slot. For
        // example, the first header is reported at 0.
        notifyItemInserted(headerItems.size() - 1);
    }

    /**
     * Matches are gathered first so the list is not changed while it is walked. Each index is
     * looked up again just before removal, so reported positions account for earlier removals:
     * with header types [5, 7, 5], removing 5 reports 0, then 1.
     */
    public void removeHeader(int viewType)
    {
        List<ViewTypeHolder> removeItems = new ArrayList<ViewTypeHolder>();
        for (int i = 0; i < headerItems.size(); i++)
        {
            ViewTypeHolder item = headerItems.get(i);
            if (item.viewType == viewType)
            {
                removeItems.add(item);
            }
        }
        for (ViewTypeHolder item : removeItems)
        {
            int position = headerItems.indexOf(item);
            headerItems.remove(item);
            notifyItemRemoved(position);
        }
    }

    public void removeHeaderItem(ViewTypeHolder holder)
    {
        int position = headerItems.indexOf(holder);
        if(position >= 0)
        {
            headerItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    public ViewTypeHolder addFooter(int viewType, V viewHolder)
    {
        ViewTypeHolder holder = new ViewTypeHolder(viewType, viewHolder);
        addFooterItem(holder);
        return holder;
    }

    /**
     * Runs after the add, so getItemCount() - 1 is the new footer's position: with 2 headers, 5
     * content rows and no footers, the first footer is reported at 7.
     */
    public void addFooterItem(ViewTypeHolder holder)
    {
        footerItems.add(holder);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Uses the same two-pass removal as removeHeader, with each footer index offset by the header
     * and content counts to give its adapter position.
     */
    public void removeFooter(int viewType)
    {
        List<ViewTypeHolder> removeItems = new ArrayList<ViewTypeHolder>();
        for (int i = 0; i < footerItems.size(); i++)
        {
            ViewTypeHolder item = footerItems.get(i);
            if (item.viewType == viewType)
            {
                removeItems.add(item);
            }
        }
        for (ViewTypeHolder item : removeItems)
        {
            int position = footerItems.indexOf(item);
            footerItems.remove(item);
            notifyItemRemoved(headerItems.size() + getContentCount() + position);
        }
    }

    public void removeFooterItem(ViewTypeHolder holder)
    {
        int position = footerItems.indexOf(holder);
        if(position >= 0)
        {
            footerItems.remove(position);
            position += headerItems.size() + getContentCount();
            notifyItemRemoved(position);
        }
    }

    public int getBaseItemViewType(int position)
    {
        return super.getItemViewType(position);
    }

    /**
     * Returns null when position is at or past the header count.
     */
    public ViewTypeHolder getHeaderItem(int position){
        if(headerItems != null && headerItems.size() > position)
            return headerItems.get(position);
        return  null;
    }

    @Override
    public final int getItemViewType(int position)
    {
        // Header and footer rows report their holders' own viewType values, content rows report
        // TYPE_CONTENT. onCreateViewHolder matches these against the holders' viewType values.
        if (position < headerItems.size())
        {
            return headerItems.get(position).viewType;
        }
        // This is negative for content positions; with H=2 and C=5, position 7 gives footer index
        // 0.
        int footerPosition = position - headerItems.size() - getContentCount();
        if (footerPosition >= 0)
        {
            return footerItems.get(footerPosition).viewType;
        }
        return TYPE_CONTENT;
    }

    /**
     * Header holders are searched before footer holders, and both win over content. Their viewType
     * values must therefore differ from TYPE_CONTENT and from any type the subclass creates. The
     * stored holder instance itself is returned.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final V onCreateViewHolder(ViewGroup parent, int viewType)
    {
        for (ViewTypeHolder holder : headerItems)
        {
            if (viewType == holder.viewType)
            {
                return (V) holder.viewHolder;
            }
        }

        for (ViewTypeHolder holder : footerItems)
        {
            if (viewType == holder.viewType)
            {
                return (V) holder.viewHolder;
            }
        }
        return onCreateContentViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // headers and footers span the full width in a staggered grid
        if (position < headerItems.size() || position - headerItems.size() >= getContentCount())
        {
            // The cast works only under a StaggeredGridLayoutManager; under other layout managers
            // it throws, the trace is printed and the row is left unchanged.
            try {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                layoutParams.setFullSpan(true);
                holder.itemView.setLayoutParams(layoutParams);
            }catch (Exception e){
                e.printStackTrace();
            }
            return;
        }
        // The content index is the position minus the header count: with 2 headers, position 5
        // binds content row 3.
        onBindContentViewHolder((V) holder, position - headerItems.size());
    }

    public abstract V onCreateContentViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindContentViewHolder(V holder, int position);

    /**
     * Read on every count, view-type, bind and footer-removal call, so it must match the data at
     * each notification.
     */
    public abstract int getContentCount();

    /**
     * Pairs a view type with a holder built in advance; that one holder object serves its row
     * every time.
     */
    public static class ViewTypeHolder<V extends RecyclerView.ViewHolder>
    {
        public final int viewType;
        public final V viewHolder;

        public ViewTypeHolder(int viewType, V viewHolder)
        {
            this.viewType = viewType;
            this.viewHolder = viewHolder;
        }
    }
}
