/*
 * Holds back a fragment's first data load until the fragment is reported visible, as happens for
 * ViewPager pages, and then passes each later visibility change to onVisible or onInvisible.
 * Subclasses override these empty hooks, and the ConditionInitState methods report false by
 * default.
 */
package com.android.comicsisland.fragment;

import com.android.comicsisland.view.ConditionInitState;

/**
 * 懒加载Fragment
 * 包括ViewPager下的Fragment,
 * 显示隐藏时的加载，
 */
public abstract class LazyLoadFragment<T> extends BaseFragment implements ConditionInitState<T> {
    public boolean visibleToUser;
    /**
     * Set on the first visible hint and never cleared here, so onLazyLoad runs at most once per
     * instance.
     */
    public boolean hasLoaded;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = getUserVisibleHint();
        if (visibleToUser) {
            if (!hasLoaded) {
                hasLoaded = true;
                onLazyLoad();
            }
            onVisible();
        } else {
            onInvisible();
        }
    }

    /**
     * 可见的时候 再懒加载
     */
    public void onLazyLoad() {

    }

    public void onVisible() {

    }

    public void onInvisible() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean requirementInitFinished(T t, boolean forceRefresh) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean requirementInitError(boolean forceRefresh) {
        return false;
    }

    @Override
    public void update(Object o, boolean forceRefresh) {

    }
}
