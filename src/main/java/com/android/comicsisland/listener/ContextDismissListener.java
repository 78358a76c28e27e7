/*
 * Keeps the `Context` given at construction and hands it to the abstract `onDismiss(Context)` when
 * the popup's plain `onDismiss()` fires.
 */
package com.android.comicsisland.listener;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * Dismiss listener of a popup that hands the context it was made with to {@link #onDismiss(Context)}.
 */
public abstract class ContextDismissListener implements PopupWindow.OnDismissListener {
    private final Context context;

    public ContextDismissListener(Context context) {
        this.context = context;
    }

    public abstract void onDismiss(Context context);

    @Override
    public void onDismiss() {
        // The context comes from the constructor, not from the popup.
        onDismiss(context);
    }
}
