/*
 * Callback that receives a wheel's previous and new values when its value changes.
 */
package com.android.comicsisland.widget.wheelview;

public interface OnWheelChangedListener {
	
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
