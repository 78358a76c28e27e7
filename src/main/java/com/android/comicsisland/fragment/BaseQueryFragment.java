/*
 * Turns the lifecycle (onResume, onPause) and the pager's visibility hint into one shown or hidden
 * signal, which all goes through dispatchVisible. dispatchVisible keeps two flags, firstResume and
 * shown, so each callback runs only when the state really changes. Subclasses can hold back the
 * first showing with canFirstResume, and hosts can reopen or close it with setFirstResume.
 */
package com.android.comicsisland.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * Base of the pager pages that load over the network. It tells the page when it becomes visible
 * to the user: firstResumeVisible() the first time (build the views, send the first requests),
 * resumeVisible() on each later showing and pauseVisible() when it is hidden or paused. Visible
 * means resumed and, inside a ViewPager, the current page (setUserVisibleHint).
 */
public class BaseQueryFragment extends BaseFragment {

    /**
     * Stays true until firstResumeVisible actually runs; while canFirstResume says no, it stays
     * true and every later visible signal tries again.
     */
    private boolean firstResume = true;
    private boolean viewCreated;
    /**
     * Whether the last callback was a showing, so repeated signals (onResume and then
     * setUserVisibleHint(true) on the same page) fire nothing twice.
     */
    private boolean shown;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            dispatchVisible(true);
        }
    }

    @Override
    public void onPause() {
        // Only the current page was reported shown, so only it reports hidden.
        if (getUserVisibleHint()) {
            dispatchVisible(false);
        }
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before resume the hint alone is not enough; onResume dispatches it later for the current
        // page.
        if (isResumed()) {
            dispatchVisible(isVisibleToUser);
        }
    }

    /**
     * Example, a swipe from page A to page B: A gets false and runs pauseVisible; B gets true and
     * runs firstResumeVisible the first time, then resumeVisible on each later showing.
     */
    private void dispatchVisible(boolean visible) {
        if (visible) {
            if (firstResume) {
                // On a no, nothing changes: shown stays false and the page counts as not shown.
                if (canFirstResume()) {
                    firstResume = false;
                    shown = true;
                    firstResumeVisible();
                }
            } else if (!shown) {
                shown = true;
                resumeVisible();
            }
        } else if (shown) {
            shown = false;
            pauseVisible();
        }
    }

    /** Whether the first showing may run now; pages waiting for their data say no. */
    protected boolean canFirstResume() {
        return true;
    }

    /** The first time the page is shown. */
    public void firstResumeVisible() {
    }

    /** Each later time the page is shown again. */
    public void resumeVisible() {
    }

    /** The page is hidden (another page chosen) or paused. */
    public void pauseVisible() {
    }

    /** Resumed and the current page. */
    public boolean isPageVisible() {
        return isResumed() && getUserVisibleHint();
    }

    /** The first showing has not happened yet. */
    public boolean isFirstResume() {
        return firstResume;
    }

    public void setFirstResume(boolean firstResume) {
        this.firstResume = firstResume;
        if (!firstResume) {
            // Marking the first showing as done syncs shown with the real visibility, so a page
            // already on screen gets no extra resumeVisible until it is hidden and shown again.
            shown = isPageVisible();
        }
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    /** The first showing has happened (its data requested once). */
    public boolean isDataLoaded() {
        return !firstResume;
    }

    /**
     * Passing true reopens the first showing, so the next visible signal calls firstResumeVisible
     * again.
     */
    public void setFirstLoad(boolean firstLoad) {
        setFirstResume(firstLoad);
    }
}
