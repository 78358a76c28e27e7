/*
 * Reports later size changes of this layout to the single listener set with setOnResizeListener,
 * after the normal size handling has run.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root layout that tells its OnResizeListener when its size changes (with adjustResize: the
 * soft keyboard opened or closed).
 */
public class ResizeLayout extends LinearLayout {

    public interface OnResizeListener {
        void OnResize(int w, int h, int oldw, int oldh);
    }

    private OnResizeListener listener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldw and oldh are 0 on the first sizing, so only later changes reach the listener, for
        // example the height dropping from 1800 to 1000 px when the keyboard opens.
        if (listener != null && oldw != 0 && oldh != 0) {
            listener.OnResize(w, h, oldw, oldh);
        }
    }
}
