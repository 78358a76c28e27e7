/*
 * One-method callback that bookshelf code calls to make a page reload.
 */
package com.android.comicsisland.listener;

/**
 * A page of the bookshelf that reloads its content when asked.
 */
public interface PageVisibilityListener {

    void refresh();
}
