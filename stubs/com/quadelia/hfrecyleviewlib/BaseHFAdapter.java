// Stand-in for com.quadelia.hfrecyleviewlib.BaseHFAdapter (header/footer RecyclerView library):
// a RecyclerView adapter that shows header views, the data items and footer views, reports item
// clicks / long clicks / child-view clicks, and keeps the data list. The one-letter methods are the
// library's minified names of the same operations.
package com.quadelia.hfrecyleviewlib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseHFAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener extends c_2.e {
    }

    protected static final int TYPE_HEADER_BASE = -100000;
    protected static final int TYPE_FOOTER_BASE = -200000;

    /** The data items (minified name i). */
    public List<T> i = new ArrayList<T>();

    protected final List<View> headerViews = new ArrayList<View>();
    protected final List<View> footerViews = new ArrayList<View>();
    /** Every footer view ever shown, its index its view type: a footer swapped in gets a new holder. */
    private final List<View> footerTypes = new ArrayList<View>();
    protected c_2.e itemClickListener;
    protected c_2.f itemLongClickListener;
    protected ItemClickCallback itemClickCallback;
    protected final SparseArray<View.OnClickListener> childClickListeners = new SparseArray<View.OnClickListener>();
    protected boolean loading;

    // ---- data holders supplied by the subclasses ----

    protected abstract RecyclerView.ViewHolder onCreateDataHolder(ViewGroup parent, int viewType);

    protected abstract void onBindDataHolder(RecyclerView.ViewHolder holder, T item, int dataPosition);

    protected int getDataViewType(int dataPosition) {
        return 0;
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return headerViews.size() + i.size() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = headerViews.size();
        if (position < headers) {
            return TYPE_HEADER_BASE + position;
        }
        int dataPos = position - headers;
        if (dataPos < i.size()) {
            return getDataViewType(dataPos);
        }
        View footer = footerViews.get(dataPos - i.size());
        if (!footerTypes.contains(footer)) {
            footerTypes.add(footer);
        }
        return TYPE_FOOTER_BASE + footerTypes.indexOf(footer);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headerViews.size()) {
            return new c_2(detach(headerViews.get(viewType - TYPE_HEADER_BASE)));
        }
        if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + footerTypes.size()) {
            return new c_2(detach(footerTypes.get(viewType - TYPE_FOOTER_BASE)));
        }
        return onCreateDataHolder(parent, viewType);
    }

    private static View detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position) || isFooter(position)) {
            return;
        }
        final int dataPos = position - headerViews.size();
        wireClicks(holder, position);
        onBindDataHolder(holder, i.get(dataPos), dataPos);
    }

    protected void wireClicks(final RecyclerView.ViewHolder holder, int position) {
        if (itemClickListener != null || itemClickCallback != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (itemClickListener != null) {
                        itemClickListener.OnItemClick(v, pos);
                    }
                    if (itemClickCallback != null && holder instanceof RecyclerItemListeners) {
                        itemClickCallback.onItemClick((RecyclerItemListeners) holder, pos);
                    }
                }
            });
        }
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    itemLongClickListener.a(v, pos);
                    return true;
                }
            });
        }
        for (int k = 0; k < childClickListeners.size(); k++) {
            View child = holder.itemView.findViewById(childClickListeners.keyAt(k));
            if (child != null) {
                child.setTag(position);
                child.setOnClickListener(childClickListeners.valueAt(k));
            }
        }
    }

    // ---- headers and footers ----

    public boolean isHeader(int position) {
        return position < headerViews.size();
    }

    public boolean isFooter(int position) {
        return position >= headerViews.size() + i.size();
    }

    public void addHeaderView(View view) {
        if (view != null && !headerViews.contains(view)) {
            headerViews.add(view);
            notifyDataSetChanged();
        }
    }

    public void setHeaderView(View view) {
        headerViews.clear();
        if (view != null) {
            headerViews.add(view);
        }
        notifyDataSetChanged();
    }

    public void removeHeaderView(View view) {
        if (headerViews.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public View getHeaderView() {
        return headerViews.isEmpty() ? null : headerViews.get(0);
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public void addFooterView(View view) {
        if (view != null && !footerViews.contains(view)) {
            footerViews.add(view);
            notifyDataSetChanged();
        }
    }

    /** Replaces the footers with this view; null removes the footer. */
    public void setFooterView(View view) {
        if (footerViews.size() == 1 && footerViews.get(0) == view) {
            return;
        }
        footerViews.clear();
        if (view != null) {
            footerViews.add(view);
        }
        notifyDataSetChanged();
    }

    public void removeFooterView(View view) {
        if (footerViews.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public void removeFooterView() {
        setFooterView(null);
    }

    public View getFooterView() {
        return footerViews.isEmpty() ? null : footerViews.get(0);
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    // ---- listeners ----

    public void setOnItemClickListener(c_2.e listener) {
        this.itemClickListener = listener;
        notifyDataSetChanged();
    }

    public void setOnItemLongClickListener(c_2.f listener) {
        this.itemLongClickListener = listener;
        notifyDataSetChanged();
    }

    public void setItemClickCallback(ItemClickCallback callback) {
        this.itemClickCallback = callback;
        notifyDataSetChanged();
    }

    /** Clicks on the child view with this id in every item; the view's tag is the adapter position. */
    public void addChildClickListener(int viewId, View.OnClickListener listener) {
        childClickListeners.put(viewId, listener);
    }

    // ---- data ----

    public List<T> getData() {
        return i;
    }

    public int getDataCount() {
        return i.size();
    }

    /** Adapter position to data position (headers skipped). */
    public int getRealPosition(int position) {
        return position - headerViews.size();
    }

    public int getDataPosition(int position) {
        return getRealPosition(position);
    }

    public int getItemIndex(int position) {
        return getRealPosition(position);
    }

    /** The context the adapter's owner hands in (kept for the rows that need one). */
    private Context hostContext;

    public void setContext(Context context) {
        this.hostContext = context;
    }

    /** The item at this data position, or null outside the list. */
    public T getItem(int dataPosition) {
        if (dataPosition < 0 || dataPosition >= i.size()) {
            return null;
        }
        return i.get(dataPosition);
    }

    public void setItems(Collection<? extends T> items) {
        i.clear();
        if (items != null) {
            i.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addItems(Collection<? extends T> items) {
        if (items != null && !items.isEmpty()) {
            i.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void refreshData(Collection<? extends T> items) {
        setItems(items);
    }

    public void appendData(Collection<? extends T> items) {
        addItems(items);
    }

    public void addItem(T item) {
        i.add(item);
        notifyDataSetChanged();
    }

    public void insertItems(int dataPosition, Collection<? extends T> items) {
        if (items != null && !items.isEmpty()) {
            i.addAll(Math.max(0, Math.min(dataPosition, i.size())), items);
            notifyDataSetChanged();
        }
    }

    public T removeItem(int dataPosition) {
        if (dataPosition < 0 || dataPosition >= i.size()) {
            return null;
        }
        T removed = i.remove(dataPosition);
        notifyDataSetChanged();
        return removed;
    }

    public void clear() {
        i.clear();
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    // ---- other names the library gives the same operations ----

    public T getItemData(int dataPosition) {
        return getItem(dataPosition);
    }

    public int toDataPosition(int position) {
        return getRealPosition(position);
    }

    public int getHeaderItem(int position) {
        return getRealPosition(position);
    }

    public void setData(Collection<? extends T> items) {
        setItems(items);
    }

    public void refreshItems(Collection<? extends T> items) {
        setItems(items);
    }

    public void addData(Collection<? extends T> items) {
        addItems(items);
    }

    public void appendItems(Collection<? extends T> items) {
        addItems(items);
    }

    public void clearItems() {
        clear();
    }

    public void clearData() {
        clear();
    }

    public void setOnChildClickListener(int viewId, View.OnClickListener listener) {
        addChildClickListener(viewId, listener);
    }

    public void setOnViewClickListener(int viewId, View.OnClickListener listener) {
        addChildClickListener(viewId, listener);
    }

    public void setExtraFooterView(View footer) {
        setFooterView(footer);
    }

    // ---- minified names of the same operations ----

    public void a(c_2.e listener) {
        setOnItemClickListener(listener);
    }

    public void a(c_2.f listener) {
        setOnItemLongClickListener(listener);
    }

    public void a(T item) {
        addItem(item);
    }

    public void a(int dataPosition, List<? extends T> items) {
        insertItems(dataPosition, items);
    }

    public int b() {
        return getDataCount();
    }

    public void b(c_2.f listener) {
        setOnItemLongClickListener(listener);
    }

    public void b(int viewId, View.OnClickListener listener) {
        addChildClickListener(viewId, listener);
    }

    public T c(int dataPosition) {
        return getItem(dataPosition);
    }

    public List<T> c() {
        return getData();
    }

    public int d(int position) {
        return getRealPosition(position);
    }

    public void d(List<? extends T> items) {
        setItems(items);
    }

    public void d() {
        clear();
    }

    public void e(List<? extends T> items) {
        addItems(items);
    }

    public void e(int dataPosition) {
        removeItem(dataPosition);
    }

    public void e() {
        clear();
    }

    public View f() {
        return getHeaderView();
    }

    public void f(View footer) {
        setFooterView(footer);
    }

    public View g() {
        return getFooterView();
    }

    public void g(View header) {
        setHeaderView(header);
    }

    public void h(View footer) {
        setFooterView(footer);
    }
}
