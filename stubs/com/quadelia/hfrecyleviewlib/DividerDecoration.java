// Stand-in for com.quadelia.hfrecyleviewlib.DividerDecoration (header/footer RecyclerView library):
// draws a coloured divider line between the items of a list.
package com.quadelia.hfrecyleviewlib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private int dividerHeight = 1;
    private int leftMargin;
    private int rightMargin;
    private int orientation = LinearLayoutManager.VERTICAL;
    private boolean showFirstDivider;
    private boolean showLastDivider;

    public DividerDecoration(int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setShowFirstDivider(boolean showFirstDivider) {
        this.showFirstDivider = showFirstDivider;
    }

    public void setShowLastDivider(boolean showLastDivider) {
        this.showLastDivider = showLastDivider;
    }

    private boolean hasDividerAfter(int position, int count) {
        return position != RecyclerView.NO_POSITION && (position < count - 1 || showLastDivider);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        int before = position == 0 && showFirstDivider ? dividerHeight : 0;
        int after = hasDividerAfter(position, count) ? dividerHeight : 0;
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        for (int n = 0; n < parent.getChildCount(); n++) {
            View child = parent.getChildAt(n);
            int position = parent.getChildAdapterPosition(child);
            if (orientation == LinearLayoutManager.VERTICAL) {
                int left = parent.getPaddingLeft() + leftMargin;
                int right = parent.getWidth() - parent.getPaddingRight() - rightMargin;
                if (position == 0 && showFirstDivider) {
                    c.drawRect(left, child.getTop() - dividerHeight, right, child.getTop(), paint);
                }
                if (hasDividerAfter(position, count)) {
                    c.drawRect(left, child.getBottom(), right, child.getBottom() + dividerHeight, paint);
                }
            } else {
                int top = parent.getPaddingTop() + leftMargin;
                int bottom = parent.getHeight() - parent.getPaddingBottom() - rightMargin;
                if (position == 0 && showFirstDivider) {
                    c.drawRect(child.getLeft() - dividerHeight, top, child.getLeft(), bottom, paint);
                }
                if (hasDividerAfter(position, count)) {
                    c.drawRect(child.getRight(), top, child.getRight() + dividerHeight, bottom, paint);
                }
            }
        }
    }
}
