/*
 * Base for list adapters over a public list of T. getView inflates a row from getContentView on
 * first use and lets setLayoutParams size it, then calls initView on every bind, whether the row
 * is new or recycled. Subclasses fetch child views through getView(row, id), which caches
 * findViewById results per row view in a weak map. The list-editing methods all tolerate a null
 * list, since subclasses may assign the field directly, and each notifies the adapter so the list
 * redraws.
 */
package com.android.comicsisland.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * List adapter over a list of T: a subclass names its row layout (getContentView) and fills a
 * row in initView; getView(row, id) finds a row's child views once and keeps them on the row.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    public List<T> list = new ArrayList<T>();

    /** Child views found so far, per row view (rows are recycled, so they stay few). */
    private final Map<View, SparseArray<View>> holders = new WeakHashMap<View, SparseArray<View>>();

    /** Layout resource of one row. */
    public abstract int getContentView();

    /** Fills the row at position. */
    public abstract void initView(View convertView, int position, ViewGroup parent);

    /** Sizes a newly inflated row; rows keep the layout's size by default. */
    public void setLayoutParams(View convertView) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getContentView(), parent, false);
            setLayoutParams(convertView);
        }
        initView(convertView, position, parent);
        return convertView;
    }

    /** The child view with the id, looked up once per row. */
    public <V extends View> V getView(View convertView, int id) {
        SparseArray<View> holder = holders.get(convertView);
        if (holder == null) {
            holder = new SparseArray<View>();
            holders.put(convertView, holder);
        }
        View child = holder.get(id);
        // A missing id stores null, so it is searched for again on the next call.
        if (child == null) {
            child = convertView.findViewById(id);
            holder.put(id, child);
        }
        // Unchecked cast: the type the caller expects must match the view that has that id.
        return (V) child;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        if (list == null || position < 0 || position >= list.size()) return null;
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        // The given list is kept, not copied; null becomes a new empty list.
        this.list = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public void addList(List<T> items) {
        if (items == null) return;
        if (list == null) list = new ArrayList<T>();
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        if (list == null) list = new ArrayList<T>();
        list.add(item);
        notifyDataSetChanged();
    }

    /** Puts the items before the present ones (e.g. pinned replies). */
    public void addTopList(List<T> items) {
        if (items == null) return;
        if (list == null) list = new ArrayList<T>();
        // Keeps the items' own order: adding [a, b] to [c] gives [a, b, c].
        list.addAll(0, items);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Out-of-range positions are ignored and cause no redraw.
        if (list != null && position >= 0 && position < list.size()) {
            list.remove(position);
            notifyDataSetChanged();
        }
    }

    public void cleanList() {
        clearList();
    }

    public void clearList() {
        if (list != null) list.clear();
        notifyDataSetChanged();
    }
}
