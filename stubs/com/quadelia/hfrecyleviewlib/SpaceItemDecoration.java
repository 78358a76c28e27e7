// Stand-in for com.quadelia.hfrecyleviewlib.SpaceItemDecoration (header/footer RecyclerView library):
// SpaceItemDecoration(space) puts space/2 around every item (a gap of space between items);
// SpaceItemDecoration(space, orientation) puts space after each item along that orientation
// (0 horizontal, 1 vertical).
package com.quadelia.hfrecyleviewlib;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int orientation;

    public SpaceItemDecoration(int space) {
        this.space = space;
        this.orientation = -1;
    }

    public SpaceItemDecoration(int space, int orientation) {
        this.space = space;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        if (adapter instanceof BaseHFAdapter && position != RecyclerView.NO_POSITION) {
            BaseHFAdapter<?> hf = (BaseHFAdapter<?>) adapter;
            if (hf.isHeader(position) || hf.isFooter(position)) {
                outRect.set(0, 0, 0, 0);
                return;
            }
        }
        if (orientation == 0) {
            outRect.set(0, 0, space, 0);
        } else if (orientation == 1) {
            outRect.set(0, 0, 0, space);
        } else {
            int half = space / 2;
            outRect.set(half, half, half, half);
        }
    }
}
