/*
 * Turns a chapter list into one range entry per fifty chapters and passes them to the base adapter
 * with setData. Each row shows only the range label. Only the number of chapters is used, never
 * their contents.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.bean.PartInfoBean;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.SingleTypeAdapter;
import com.quadelia.hfrecyleviewlib.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Chapter ranges of a long chapter list ("1-50", "51-100", ...) in the detail page's contents
 * popup; a tap scrolls the list to the range's first chapter (position, counted from 1).
 */
public class PopupPartAdapter extends SingleTypeAdapter<PopupPartAdapter.RangeHolder, PopupPartAdapter.PopupPartHolder> {

    private static final int RANGE_SIZE = 50;

    /** One range: its first chapter's number (from 1) and its label. */
    public static class PopupPartHolder {
        public int position;
        public String label;
    }

    private c_2.e childClickListener;

    public PopupPartAdapter(int layoutId) {
        super(layoutId);
    }

    /** Makes the ranges of these chapters. */
    public void setPartList(List<PartInfoBean> parts) {
        // A null list counts as zero chapters, which yields no ranges and an empty popup.
        int total = parts == null ? 0 : parts.size();
        List<PopupPartHolder> ranges = new ArrayList<PopupPartHolder>();
        // For 120 chapters the starts are 1, 51 and 101, giving "1-50", "51-100" and "101-120".
        for (int start = 1; start <= total; start += RANGE_SIZE) {
            PopupPartHolder range = new PopupPartHolder();
            range.position = start;
            // min trims the last range to the real total, so it can be shorter than fifty.
            range.label = start + "-" + Math.min(start + RANGE_SIZE - 1, total);
            ranges.add(range);
        }
        // Each call replaces the earlier ranges rather than adding to them.
        setData(ranges);
    }

    public void setOnItemChildClickListener(c_2.e listener) {
        this.childClickListener = listener;
    }

    public void release() {
        childClickListener = null;
        // Clearing drops the ranges; the popup is empty until setPartList runs again.
        clear();
    }

    @Override
    public RangeHolder newHolder(View itemView) {
        return new RangeHolder(itemView);
    }

    @Override
    public void bindItem(RangeHolder holder, PopupPartHolder item, int position) {
        holder.label.setText(item.label);
    }

    public static class RangeHolder extends RecyclerItemListeners {
        TextView label;

        public RangeHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.popup_part_label);
        }
    }
}
