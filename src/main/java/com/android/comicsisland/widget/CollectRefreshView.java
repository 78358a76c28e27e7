/*
 * Bookshelf pull header that reuses ComicRefreshView's spinner and captions unchanged, adding only
 * a context constructor.
 */
package com.android.comicsisland.widget;

import android.content.Context;

/**
 * Pull view of the bookshelf's refresh layout: the app's ComicRefreshView.
 */
public class CollectRefreshView extends ComicRefreshView {

    public CollectRefreshView(Context context) {
        super(context);
    }
}
