/*
 * Binds RangeItem entries into rows of the given layout. The override b wraps a row view in a
 * RangeHolder that finds its label once, and a writes the item's label into it. start and end are
 * never read here; only label is shown.
 */
package com.android.comicsisland.adapter.story;

import android.view.View;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;

/**
 * Chapter ranges of a novel's contents popup ("1 - 200", "201 - 400", ...); a tap jumps the
 * chapter list to the range's first chapter.
 */
public class RangeAdapter extends k<RangeAdapter.RangeItem, RangeAdapter.RangeHolder> {

    /** Chapters start..end (order numbers, from 1), shown as label. */
    public static class RangeItem {
        public int start;
        public int end;
        public String label;
    }

    public RangeAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    public void a(RangeHolder holder, RangeItem item, int position) {
        // The label is shown as given; building its text is left to whoever fills the items.
        holder.label.setText(item.label);
    }

    @Override
    public RangeHolder b(View rootView) {
        return new RangeHolder(rootView);
    }

    public static class RangeHolder extends c_2 {
        TextView label;

        public RangeHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.range_label);
        }
    }
}
