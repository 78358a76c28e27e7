/*
 * The view keeps the chosen state in viewState and shows it only by toggling child visibility. The
 * three state views are created once and added after the inflated children, and every child that
 * is not one of them counts as content. onFinishInflate and setViewState both run ensureStateViews
 * before applyState, so the state views exist before any visibility pass.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

/**
 * Frame that shows one of four states over its content: the content (the children given in the
 * layout), a loading spinner, an error page (retry: R.id.repeat / netError_repeat, network
 * settings: R.id.checkConnected / netError_toSetting) or an empty note.
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState {
        CONTENT, LOADING, ERROR, EMPTY
    }

    private View loadingView;
    private View errorView;
    private View emptyView;
    private ViewState viewState = ViewState.CONTENT;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureStateViews();
        applyState();
    }

    /**
     * The body runs only once: a non-null loadingView means all three views were already made and
     * added, so repeated calls add no duplicates.
     */
    private void ensureStateViews() {
        if (loadingView != null) return;
        Context context = getContext();
        FrameLayout loading = new FrameLayout(context);
        ProgressBar bar = new ProgressBar(context);
        loading.addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView = loading;
        // Inflated with this as parent only to get matching layout params (attach false); it is
        // added below with full-size params.
        errorView = LayoutInflater.from(context).inflate(R.layout.view_multistate_error, this, false);
        TextView empty = new TextView(context);
        empty.setGravity(Gravity.CENTER);
        empty.setText(R.string.extra_ui_empty);
        emptyView = empty;
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A null state is ignored and the current one stays. If this is called before inflation
     * finishes, it creates the state views early, and the later onFinishInflate skips creating
     * them again.
     */
    public void setViewState(ViewState state) {
        if (state == null) return;
        viewState = state;
        ensureStateViews();
        applyState();
    }

    public ViewState getViewState() {
        return viewState;
    }

    /** Whether the loading state is showing. */
    public boolean isLoadingView() {
        return viewState == ViewState.LOADING;
    }

    /**
     * Children are matched against the three state views by identity; every other child is shown
     * only in CONTENT, so several content children switch together.
     */
    private void applyState() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == loadingView) {
                child.setVisibility(viewState == ViewState.LOADING ? VISIBLE : GONE);
            } else if (child == errorView) {
                child.setVisibility(viewState == ViewState.ERROR ? VISIBLE : GONE);
            } else if (child == emptyView) {
                child.setVisibility(viewState == ViewState.EMPTY ? VISIBLE : GONE);
            } else {
                child.setVisibility(viewState == ViewState.CONTENT ? VISIBLE : GONE);
            }
        }
    }
}
