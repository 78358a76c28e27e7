/*
 * Callbacks that mark when a wheel starts and stops scrolling.
 */
package com.android.comicsisland.widget.wheelview;

public interface OnWheelScrollListener {
	
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
