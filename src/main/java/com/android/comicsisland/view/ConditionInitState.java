/*
 * Contract between a host that loads shared data and the pages built on it. The host calls one of
 * the two init callbacks when loading ends, and update for later changes.
 */
package com.android.comicsisland.view;

/**
 * A page whose content depends on data that its host loads: the host reports when that data is
 * ready (or failed) and pushes updates.
 */
public interface ConditionInitState<T> {

    /** The host's data is ready; returns whether the page took it. */
    boolean requirementInitFinished(T t, boolean forceRefresh);

    /** The host's data failed to load; returns whether the page handled it. */
    boolean requirementInitError(boolean forceRefresh);

    void update(Object o, boolean forceRefresh);
}
