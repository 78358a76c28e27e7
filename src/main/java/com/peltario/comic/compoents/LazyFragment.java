/*
 * Tracks two flags, firstVisibleDone and visible, and routes every change through
 * dispatchVisibility, so each callback fires once per real transition.
 */
package com.peltario.comic.compoents;

/**
 * Page fragment that learns when it becomes visible in its pager: onFirstVisible the first time it
 * is shown (or at first resume when isLazyLoad() is false), onVisible on later showings,
 * onInvisible when another page is selected.
 */
public abstract class LazyFragment<T> extends BaseFragment<T> {

    private boolean firstVisibleDone;
    private boolean visible;

    public abstract boolean isLazyLoad();

    public abstract void onFirstVisible();

    public abstract void onVisible();

    public abstract void onInvisible();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before resume the hint is only stored; onResume reads it and dispatches then.
        if (isResumed()) {
            dispatchVisibility(isVisibleToUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isLazyLoad() && !firstVisibleDone) {
            firstVisibleDone = true;
            // Setting visible here makes the following dispatchVisibility(true) return early, so a
            // non-lazy page that is already visible gets onFirstVisible only, and not onVisible as
            // well.
            visible = getUserVisibleHint();
            onFirstVisible();
        }
        if (getUserVisibleHint()) {
            dispatchVisibility(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Example: leaving the app while a page is showing calls onInvisible, and returning calls
        // onVisible through onResume.
        if (visible) {
            dispatchVisibility(false);
        }
    }

    private void dispatchVisibility(boolean show) {
        if (show) {
            if (visible) {
                return;
            }
            visible = true;
            if (!firstVisibleDone) {
                firstVisibleDone = true;
                onFirstVisible();
            } else {
                onVisible();
            }
        } else if (visible) {
            visible = false;
            onInvisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting both flags means a recreated view gets onFirstVisible again.
        firstVisibleDone = false;
        visible = false;
    }
}
