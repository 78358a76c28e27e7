/*
 * Holds the chapter the user asked for at construction; the loader later calls `onLoaded`, which
 * hands that same chapter to `onLoad`.
 */
package com.android.comicsisland.listener;

import com.android.comicsisland.bean.PartWaitReadBean;

/**
 * Waits for the reader's data to load, then goes on with the chapter the user asked for
 * ({@link #bean}); the loader calls {@link #onLoaded()}.
 */
public abstract class LoadCallback {
    public final PartWaitReadBean bean;

    public LoadCallback(PartWaitReadBean bean) {
        this.bean = bean;
    }

    public abstract void onLoad(PartWaitReadBean bean);

    /** The data is loaded. */
    public void onLoaded() {
        // Passes the `bean` fixed at construction, so a later change of chapter elsewhere does not
        // affect this callback.
        onLoad(bean);
    }
}
