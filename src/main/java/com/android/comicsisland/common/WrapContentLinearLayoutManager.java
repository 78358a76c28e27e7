/*
 * Wraps the vertical layout pass so an index error from a stale adapter does not crash the app.
 */
package com.android.comicsisland.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Vertical LinearLayoutManager that survives the "Inconsistency detected" index errors a
 * RecyclerView throws when its adapter's data changes during a layout pass: the layout is skipped
 * and done again on the next pass.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only IndexOutOfBoundsException is caught; the failed pass leaves the children as
            // they were until the next layout request.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Turning predictive animations off drops RecyclerView's pre-layout pass, which is where
        // stale positions are looked up.
        return false;
    }
}
