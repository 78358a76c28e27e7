/*
 * Gives the refresh layout the app's ComicRefreshView, constructed with only a context.
 */
package com.android.comicsisland.view;

import android.content.Context;

import com.android.comicsisland.widget.ComicRefreshView;

/**
 * Header of a SmartRefreshLayout (a user's page): the app's pull-to-refresh header.
 */
public class ClassicsHeader extends ComicRefreshView {

    public ClassicsHeader(Context context) {
        super(context);
    }
}
