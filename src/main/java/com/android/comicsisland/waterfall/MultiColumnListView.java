/*
 * Wraps the caller's item adapter in a RowAdapter that groups every columnCount consecutive items
 * into one row, and gives only that row adapter to the underlying list. Each row is a horizontal
 * LinearLayout of equal-width FrameLayout cells, and each cell holds one item view from the item
 * adapter. Clicks are caught by the cells, not by the list: a cell's listener calls onCellClick,
 * which adds the header count and reports to the listener kept by setOnItemClickListener.
 * columnCount and itemAdapter are shared by the outer view and RowAdapter.
 */
package com.android.comicsisland.waterfall;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Waterfall list: the adapter's items in two columns (a row holds two items side by side),
 * under full-width header views. An item click reports the item's own position (headers
 * counted, as in a ListView).
 */
public class MultiColumnListView extends PLA_AbsListView {

    /**
     * Items per row; setColumnCount keeps it at least 1, which the RowAdapter divisions rely on.
     */
    private int columnCount = 2;
    /**
     * The caller's adapter, kept so item positions and ids can be reached rather than rows.
     */
    private ListAdapter itemAdapter;
    private PLA_AdapterView.OnItemClickListener itemClickListener;

    public MultiColumnListView(Context context) {
        super(context);
    }

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiColumnListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = Math.max(1, columnCount);
        // Setting the adapter again makes the list count rows again under the new grouping; with
        // no adapter, the count is just stored for the next setAdapter.
        if (itemAdapter != null) {
            setAdapter(itemAdapter);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        itemAdapter = adapter;
        // The list always gets the row wrapper, never the item adapter itself; null clears both.
        super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
    }

    /** The adapter of the items (not of the rows). */
    public ListAdapter getItemAdapter() {
        return itemAdapter;
    }

    @Override
    public void setOnItemClickListener(PLA_AdapterView.OnItemClickListener listener) {
        // The listener is only stored, not passed to the superclass, so it never sees the list's
        // row clicks; it hears only the cell listeners set in getView.
        this.itemClickListener = listener;
    }

    private void onCellClick(View cell, int itemPosition) {
        if (itemClickListener != null && itemAdapter != null) {
            // Example: with two header views, a click on item 5 is reported as position 7, with
            // the item adapter's id for item 5.
            itemClickListener.onItemClick(this, cell, itemPosition + getHeaderViewsCount(),
                    itemAdapter.getItemId(itemPosition));
        }
    }

    /** Rows of columnCount items. */
    private class RowAdapter extends BaseAdapter {

        private final ListAdapter items;

        RowAdapter(ListAdapter items) {
            this.items = items;
            // Forwards item-adapter changes as row changes, so the list refreshes when items come
            // or go.
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            // Ceiling division: 5 items in 2 columns give (5 + 1) / 2 = 3 rows, the last holding
            // one item; 0 items give 0 rows.
            return (items.getCount() + columnCount - 1) / columnCount;
        }

        @Override
        public Object getItem(int row) {
            return items.getItem(row * columnCount);
        }

        @Override
        public long getItemId(int row) {
            // Row ids are row indexes, not the items' own ids.
            return row;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            LinearLayout rowView;
            // A recycled row is reused only if it has exactly columnCount cells; a row built under
            // another count is built anew.
            if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == columnCount) {
                rowView = (LinearLayout) convertView;
            } else {
                rowView = new LinearLayout(parent.getContext());
                rowView.setOrientation(LinearLayout.HORIZONTAL);
                for (int c = 0; c < columnCount; c++) {
                    rowView.addView(new FrameLayout(parent.getContext()),
                            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                }
            }
            for (int c = 0; c < columnCount; c++) {
                FrameLayout cell = (FrameLayout) rowView.getChildAt(c);
                // Example: row 2 of a 3-column list covers items 6, 7 and 8.
                final int position = row * columnCount + c;
                // Cells past the last item in the final row are emptied and made unclickable, so
                // they show and report no stale item.
                if (position >= items.getCount()) {
                    cell.removeAllViews();
                    cell.setOnClickListener(null);
                    cell.setClickable(false);
                    continue;
                }
                View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                Object oldType = old == null ? null : cell.getTag();
                // The cell's tag holds the view type of the item it last showed; the old child is
                // offered for reuse only when the new item has the same type.
                View convert = oldType != null && oldType.equals(items.getItemViewType(position)) ? old : null;
                View child = items.getView(position, convert, cell);
                // If the item adapter returned the view it was given, that view already sits in
                // the cell and stays.
                if (child != old) {
                    cell.removeAllViews();
                    ViewGroup.LayoutParams lp = child.getLayoutParams();
                    // A positive fixed height from the item view's own params is kept; any other
                    // height becomes WRAP_CONTENT, and the width always fills the cell.
                    int height = lp != null && lp.height > 0 ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
                    cell.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                }
                cell.setTag(items.getItemViewType(position));
                // A new listener on every bind captures this call's position, so a reused cell
                // reports the item it now shows.
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCellClick(v, position);
                    }
                });
            }
            return rowView;
        }
    }
}
