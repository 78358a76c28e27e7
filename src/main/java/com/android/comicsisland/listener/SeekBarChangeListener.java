/*
 * Empty implementation of `SeekBar.OnSeekBarChangeListener`, so a subclass overrides only the
 * callbacks it needs.
 */
package com.android.comicsisland.listener;

import android.widget.SeekBar;

/**
 * SeekBar listener whose callbacks do nothing unless overridden.
 */
public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
