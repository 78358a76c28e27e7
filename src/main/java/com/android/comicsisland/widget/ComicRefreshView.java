/*
 * Builds, in code, a centred horizontal row of a small spinner and a grey caption. It then swaps
 * the caption text and the spinner's visibility as the refresh layout reports drag progress,
 * refreshing and finish. The spinner shows only while refreshing; both other callbacks hide it.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.NestedRefreshLayout;

/**
 * Pull view of a NestedRefreshLayout (community lists, bookshelf): "pull to refresh" /
 * "release to refresh" while dragged, a spinner while the content is refreshing.
 */
public class ComicRefreshView extends LinearLayout implements NestedRefreshLayout.PullView {

    private final ProgressBar progressBar;
    private final TextView textView;

    public ComicRefreshView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 12 dp in pixels for the current density, for example 24 px at density 2; the caption
        // gets half of it as a gap after the spinner.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(0, pad, 0, pad);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        addView(progressBar);
        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setPadding(pad / 2, 0, 0, 0);
        textView.setText(R.string.extra_ui_pull_refresh);
        addView(textView);
    }

    @Override
    public void onPull(float fraction) {
        progressBar.setVisibility(GONE);
        // A fraction of 1 or more means the pull has reached the trigger distance, so the caption
        // asks the user to release; below that it asks them to keep pulling.
        textView.setText(fraction >= 1f ? R.string.extra_ui_release_refresh : R.string.extra_ui_pull_refresh);
    }

    @Override
    public void onRefreshing() {
        progressBar.setVisibility(VISIBLE);
        textView.setText(R.string.extra_ui_refreshing);
    }

    @Override
    public void onRefreshFinish() {
        progressBar.setVisibility(GONE);
        // Restores the idle caption so the next drag starts from the pull text.
        textView.setText(R.string.extra_ui_pull_refresh);
    }
}
