/*
 * Passes a click on to onSingleClick only when intervalMs (600 by default) have passed since the
 * last click it passed on, and drops every click that comes sooner.
 */
package com.peltario.txtreaderlib.viewer;

import android.view.View;

public abstract class DebounceClickListener implements View.OnClickListener {  
    /** 
     * 两次点击之间的最小间隔（毫秒）
     */  
    private int intervalMs;  
    public DebounceClickListener() {  
        this(600);  
    }  
  
    public DebounceClickListener(int intervalMs) {  
        this.intervalMs = intervalMs;  
    }  
  
    public long lastClickTime;  
  
    @Override  
    public void onClick(View v) {  
        long thisTime = System.currentTimeMillis();  
        // lastClickTime starts at 0, so the first click passes. With 600 ms, clicks at times 1000,
        // 1400 and 1600 pass the first and third, because 1400 is only 400 after 1000.
        if (thisTime - lastClickTime >= intervalMs) {  
            lastClickTime = thisTime;  
            onSingleClick(v);  
        }  
    }  
    public abstract void onSingleClick(View v);
}
