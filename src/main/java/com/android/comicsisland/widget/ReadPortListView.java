package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The vertical (scrolling) page list of the reader. It reports single taps (the reader shows or
 * hides its menu, or turns a screen) and double taps to its OnTouch.
 */
public class ReadPortListView extends ListView {

    public interface OnTouch {
        void onSingleTapUp(MotionEvent e);

        void onDoubleTap(MotionEvent e);
    }

    private OnTouch onTouch;
    private GestureDetector detector;

    public ReadPortListView(Context context) {
        this(context, null);
    }

    public ReadPortListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ReadPortListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createDetector();
    }

    private void createDetector() {
        detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onTouch != null) {
                    onTouch.onSingleTapUp(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onTouch != null) {
                    onTouch.onDoubleTap(e);
                }
                return true;
            }
        });
    }

    public void setOnTouch(OnTouch onTouch) {
        this.onTouch = onTouch;
    }

    /** Drops the gesture detector (and the listener it reaches) when the reader closes. */
    public void recylceDetector() {
        detector = null;
        onTouch = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (detector != null) {
            detector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
