/*
 * Gives each grid cell left, right and bottom offsets from its column and the grid's span count,
 * so every cell in a row gives up the same width while neighbouring cells end up horizontalSpacing
 * apart. RecyclerView asks for these offsets for each child when it lays out.
 */
package com.android.comicsisland.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing of the bookshelf's cover grid (pixels): cells narrower than a row are spread with
 * horizontalSpacing between two columns and edgeSpacing at the row's ends, and get
 * verticalSpacing under them; full-width rows (headers, ads) are left alone.
 */
public class CollectionItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final int edgeSpacing;

    public CollectionItemDecoration(int horizontalSpacing, int verticalSpacing, int edgeSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.edgeSpacing = edgeSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Under any other layout manager, or with other layout params, the cell gets no offsets.
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)
                || !(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)) {
            return;
        }
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        if (lp.getSpanSize() >= spanCount) {
            return;
        }
        int column = lp.getSpanIndex();
        // Every cell loses the same width: the two edges and the gaps are shared out evenly.
        int total = 2 * edgeSpacing + (spanCount - 1) * horizontalSpacing;
        int perCell = total / spanCount;
        // Example: 3 spans, edge 10, gap 6 gives total 32 and perCell 10 (integer division). The
        // columns get left/right 10/0, 6/4 and 2/8, so each inner gap is 0+6 or 4+2 = 6, and the
        // remainder of 2 comes off the last edge.
        int left = column == 0 ? edgeSpacing : edgeSpacing + column * horizontalSpacing - column * perCell;
        outRect.left = left;
        outRect.right = perCell - left;
        outRect.bottom = verticalSpacing;
    }
}
