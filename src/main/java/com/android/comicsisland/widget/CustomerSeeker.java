/*
 * Maps widths onto the bar by an offset: the bar runs from 0 to max minus min, and every width
 * passed in or out is shifted by min. The bar listens to its own changes, reporting widths during
 * a drag and once more when the finger lifts.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Slider of the DIY editor that picks the brush width between setMinMax's bounds and reports
 * the chosen width to its IOnSettedCallBack.
 */
public class CustomerSeeker extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface IOnSettedCallBack {
        void onWidthSetted(int p);
    }

    private int min;
    private IOnSettedCallBack callBack;

    public CustomerSeeker(Context context) {
        this(context, null);
    }

    public CustomerSeeker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar is its own listener; a later setOnSeekBarChangeListener call would replace it
        // and stop the width callbacks.
        super.setOnSeekBarChangeListener(this);
    }

    public void setMinMax(int min, int max) {
        this.min = min;
        // Example: min 2 and max 20 give a bar max of 18; a max below min clamps the bar max to 0.
        setMax(Math.max(0, max - min));
    }

    public void setOnSetted(IOnSettedCallBack callBack) {
        this.callBack = callBack;
    }

    /** Shows the width (between the bounds). */
    @Override
    public synchronized void setProgress(int width) {
        super.setProgress(width - min);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && callBack != null) {
            // Progress set from code is ignored, so setProgress never echoes back to the callback;
            // bar value 8 with min 2 reports width 10.
            callBack.onWidthSetted(progress + min);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (callBack != null) {
            callBack.onWidthSetted(seekBar.getProgress() + min);
        }
    }
}
