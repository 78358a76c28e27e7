/*
 * Decides each row's span. Headers, footers and anything it cannot resolve take the full span
 * count; only data items holding a ComicRecommendEntity take one cell. Both the adapter and the
 * layout manager must be set before layout for items to split; without the manager, the full width
 * counts as one span.
 */
package com.android.comicsisland.widget;

import android.support.v7.widget.GridLayoutManager;

import com.android.comicsisland.entitys.ComicRecommendEntity;
import com.quadelia.hfrecyleviewlib.HeaderFooterAdapter;
import com.quadelia.hfrecyleviewlib.m_2;

/**
 * Span sizes of the store's recommend grid, whose rows are of many types: a single recommended
 * comic (ComicRecommendEntity) is one cell of the grid, every other row (banners, headers,
 * lists) and the adapter's header and footer views take the whole width.
 */
public class HFGridMuiltTypeSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private HeaderFooterAdapter adapter;
    private GridLayoutManager layoutManager;

    public void setAdapter(HeaderFooterAdapter adapter) {
        this.adapter = adapter;
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        int full = layoutManager == null ? 1 : layoutManager.getSpanCount();
        if (adapter == null || adapter.isHeader(position) || adapter.isFooter(position)) {
            return full;
        }
        int dataPosition = adapter.getDataPosition(position);
        if (dataPosition < 0 || dataPosition >= adapter.getDataCount()) {
            // An index outside the data range gets the full width rather than an item lookup.
            return full;
        }
        m_2 item = adapter.getItemAt(dataPosition);
        if (item != null && item.getData() instanceof ComicRecommendEntity) {
            // With a span count of 3, three such items share a row.
            return 1;
        }
        return full;
    }
}
