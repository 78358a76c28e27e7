/*
 * The child views are rebuilt from the adapter whenever the adapter, its data, the visible count,
 * cyclic mode or the current item changes: one view per visible row, centred on currentItem.
 * Drawing adds two lines around the middle child. Every touch is handled here: vertical drags add
 * up and step currentItem by one item per item height, and a tap maps its row back to an item
 * index for the click listeners.
 */
package com.android.comicsisland.widget.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker wheel: the adapter's items in a column, the current one in the middle between two
 * lines. Dragging turns the wheel an item at a time (cyclic if set); a tap on an item reports
 * it. Listeners hear changes, clicks and the start and end of a drag.
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter adapter;
    private int currentItem;
    /**
     * Kept odd by setVisibleItems, so one child sits exactly in the middle.
     */
    private int visibleItems = 5;
    private boolean cyclic;
    /**
     * Height of the first child after layout, used as the height of every row for drag steps and
     * tap rows; it is 0 before layout, which turns both off.
     */
    private int itemHeight;
    private float lastY;
    /**
     * Drag distance not yet turned into item steps; positive means downward.
     */
    private float dragged;
    private boolean scrolling;
    private final Paint linePaint = new Paint();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        linePaint.setColor(Color.parseColor("#dddddd"));
        linePaint.setStrokeWidth(2);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // Detaching from the old adapter stops its changes from rebuilding this wheel; currentItem
        // is not reset.
        if (adapter != null) adapter.unregisterDataSetObserver(observer);
        adapter = viewAdapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        rebuild();
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    public void setVisibleItems(int count) {
        // OR with 1 rounds even counts up to odd: 4 gives 5, 0 gives 1, and negative counts end at
        // 1.
        visibleItems = Math.max(1, count | 1);
        rebuild();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) return;
        if (cyclic) {
            // Cyclic mode wraps, e.g. -1 with 10 items becomes 9; otherwise the index is clamped
            // to 0..count-1.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        // Listeners hear the old and new index before the rows are rebuilt; an unchanged index
        // notifies no one.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, index);
            }
            rebuild();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    private void rebuild() {
        removeAllViews();
        if (adapter == null) return;
        int count = adapter.getItemsCount();
        int half = visibleItems / 2;
        // With 5 rows at item 0 and no cycling, positions -2..2 are asked for, and the two
        // negative ones get the adapter's empty item.
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View item;
            int index = i;
            if (cyclic && count > 0) {
                index = ((i % count) + count) % count;
            }
            if (index >= 0 && index < count) {
                item = adapter.getItem(index, null, this);
            } else {
                item = adapter.getEmptyItem(null, this);
            }
            // A blank view stands in for a null from the adapter, so the row count, and with it
            // the middle row, stays right.
            if (item == null) {
                item = new View(getContext());
            }
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        itemHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int middle = getChildCount() / 2;
        if (middle < getChildCount()) {
            View center = getChildAt(middle);
            canvas.drawLine(0, center.getTop(), getWidth(), center.getTop(), linePaint);
            canvas.drawLine(0, center.getBottom(), getWidth(), center.getBottom(), linePaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepting keeps the item views from taking touches, so the wheel reads every
        // gesture itself.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                // Stops ancestors such as scrolling containers from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                dragged += dy;
                // A drag counts as scrolling after more than 4 px; only then do the scroll
                // listeners hear of it.
                if (!scrolling && Math.abs(dragged) > 4) {
                    scrolling = true;
                    for (OnWheelScrollListener l : scrollingListeners) l.onScrollingStarted(this);
                }
                if (itemHeight > 0) {
                    // With itemHeight 40, a 95 px downward drag steps back two items and keeps 15
                    // in dragged.
                    while (dragged >= itemHeight) {
                        dragged -= itemHeight;
                        setCurrentItem(currentItem - 1);
                    }
                    while (dragged <= -itemHeight) {
                        dragged += itemHeight;
                        setCurrentItem(currentItem + 1);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener l : scrollingListeners) l.onScrollingFinished(this);
                } else if (event.getAction() == MotionEvent.ACTION_UP && itemHeight > 0) {
                    int row = (int) (event.getY() / itemHeight);
                    // Row 0 is the top child: with 5 rows, currentItem 7 and itemHeight 40, a tap
                    // at y 10 gives index 5. The index is not wrapped or clamped.
                    int index = currentItem + row - getChildCount() / 2;
                    for (OnWheelClickedListener l : clickingListeners) l.onItemClicked(this, index);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
