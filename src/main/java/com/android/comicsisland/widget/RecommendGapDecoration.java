package com.android.comicsisland.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Gaps of the store's recommend grid: cells narrower than the row (one span of a grid) are
 * spaced by gap dp on their outer sides and half a gap between them; cells get a gap above them
 * unless setOffsetTopEnabled(false). Full-width rows are left as their layouts draw them.
 */
public class RecommendGapDecoration extends RecyclerView.ItemDecoration {

    private final int gapDp;
    private boolean offsetTopEnabled = true;

    public RecommendGapDecoration(int gapDp) {
        this.gapDp = gapDp;
    }

    public void setOffsetTopEnabled(boolean enabled) {
        this.offsetTopEnabled = enabled;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (!(lm instanceof GridLayoutManager) || !(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)) {
            return;
        }
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanCount = ((GridLayoutManager) lm).getSpanCount();
        if (lp.getSpanSize() >= spanCount) {
            return;
        }
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gapDp,
                view.getResources().getDisplayMetrics());
        int column = lp.getSpanIndex();
        outRect.left = gap - column * gap / spanCount;
        outRect.right = (column + 1) * gap / spanCount;
        if (offsetTopEnabled) {
            outRect.top = gap;
        }
    }
}
