/*
 * setImagesData replaces all children with one ImageView per URL, capped at MAX, and starts each
 * load through ImageLoader; the measure and layout passes then place them. onMeasure sizes every
 * cell as if there were three columns and takes the row count from columns(). onLayout wraps
 * children by columns(), using each child's measured width as the cell size.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The pictures of a post in a grid of up to nine (three in a row; two in a row for four), each
 * square and loaded from its URL.
 */
public class NineGridlayout extends ViewGroup {

    private static final int MAX = 9;
    private int gap;
    private List<String> urls;

    public NineGridlayout(Context context) {
        this(context, null);
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gap between cells: 4 dp converted to pixels.
        gap = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setImagesData(List<String> urls) {
        this.urls = urls;
        removeAllViews();
        // A null list clears the grid; the next measure pass then gives it zero height.
        if (urls == null) {
            requestLayout();
            return;
        }
        for (int i = 0; i < urls.size() && i < MAX; i++) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image);
            ImageLoader.getInstance().displayImage(urls.get(i), image);
        }
        requestLayout();
    }

    /**
     * One to three pictures fill one row, four make a 2x2 block, and five or more go in rows of
     * three; zero children yield 1.
     */
    private int columns() {
        int count = getChildCount();
        return count == 4 ? 2 : Math.min(3, Math.max(1, count));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        int cols = 3;
        // The cell always divides the width by three, so four pictures in two columns fill about
        // two thirds of it. Example: width 330, no padding and gap 4 give (330 - 8) / 3 = 107.
        int cell = (width - getPaddingLeft() - getPaddingRight() - (cols - 1) * gap) / cols;
        // Ceiling division: five pictures in three columns need (5 + 2) / 3 = 2 rows.
        int rows = (count + columns() - 1) / columns();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, rows * cell + (rows - 1) * gap + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cols = columns();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cell = child.getMeasuredWidth();
            int x = getPaddingLeft() + (i % cols) * (cell + gap);
            int y = getPaddingTop() + (i / cols) * (cell + gap);
            child.layout(x, y, x + cell, y + cell);
        }
    }
}
