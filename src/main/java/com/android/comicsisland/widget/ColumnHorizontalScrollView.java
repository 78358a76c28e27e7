/*
 * Keeps two edge shades in step with the tab row's scroll position. setParam stores the tab
 * container and shades, and every layout and scroll change recomputes their visibility by
 * comparing the container width with the visible width. Until setParam runs, tabContainer is null
 * and shade updates do nothing. The layout listener fires once, after the first layout, whether or
 * not setParam has been called.
 */
package com.android.comicsisland.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * Scrolling row of column tabs. With setParam it shows the left and right shade images only
 * when there are more tabs on that side, and it tells its LayoutFinishListener once its first
 * layout is done.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

    public interface LayoutFinishListener {
        void onViewFinish();
    }

    private View tabContainer;
    private ImageView shadeLeft;
    private ImageView shadeRight;
    private int screenWidth;
    private LayoutFinishListener layoutFinishListener;
    /**
     * Set after the first report, so later layouts never call onViewFinish again.
     */
    private boolean layoutReported;

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLayoutFinishListener(LayoutFinishListener listener) {
        this.layoutFinishListener = listener;
    }

    /**
     * The views the row works with: the tab container inside it, the shades, and the "more
     * columns" and column layouts of the screen (kept as they are).
     */
    public void setParam(Activity activity, int screenWidth, View tabContainer, ImageView shadeLeft,
                         ImageView shadeRight, View moreColumnsLayout, View columnLayout) {
        this.screenWidth = screenWidth;
        this.tabContainer = tabContainer;
        this.shadeLeft = shadeLeft;
        this.shadeRight = shadeRight;
        // Applies the shades at once, so they are right even before the next layout or scroll.
        updateShades(getScrollX());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateShades(getScrollX());
        if (!layoutReported && layoutFinishListener != null) {
            layoutReported = true;
            layoutFinishListener.onViewFinish();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShades(l);
    }

    private void updateShades(int scrollX) {
        if (tabContainer == null) return;
        // Before the row is measured its width is 0, so the screen width passed to setParam stands
        // in.
        int visibleWidth = getWidth() > 0 ? getWidth() : screenWidth;
        boolean fits = tabContainer.getWidth() <= visibleWidth;
        if (shadeLeft != null) {
            shadeLeft.setVisibility(!fits && scrollX > 0 ? VISIBLE : GONE);
        }
        if (shadeRight != null) {
            // Example: container 1000 px, visible 400 px. At scroll 0 only the right shade shows;
            // at scroll 600, 600 + 400 is not below 1000, so only the left shade shows.
            shadeRight.setVisibility(!fits && scrollX + visibleWidth < tabContainer.getWidth() ? VISIBLE : GONE);
        }
    }
}
