/*
 * Routes AsyncTask's two callbacks through two levels of overridable hooks. doInBackground calls
 * runInBackground, which calls loadBitmap by default. onPostExecute calls onPostResult, which
 * calls showBitmap. A subclass overrides either level; with no overrides the task yields null and
 * shows nothing.
 */
package com.android.comicsisland.common;

import android.os.AsyncTask;

/**
 * AsyncTask with named hooks: the background work is {@link #runInBackground} (by default
 * {@link #loadBitmap}), the result goes to {@link #onPostResult} (by default {@link #showBitmap})
 * on the main thread.
 */
public abstract class AsyncLoadTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /** Work done on the background thread. */
    @SuppressWarnings("unchecked")
    protected Result runInBackground(Params... params) {
        return loadBitmap(params);
    }

    /** Loads the result (an image for the image tasks); null by default. */
    @SuppressWarnings("unchecked")
    protected Result loadBitmap(Params... params) {
        return null;
    }

    /** Receives the result on the main thread. */
    protected void onPostResult(Result result) {
        showBitmap(result);
    }

    /** Shows the loaded result; nothing by default. */
    protected void showBitmap(Result result) {
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Result doInBackground(Params... params) {
        // Runs on the worker thread; only the result reaches the main thread, through
        // onPostExecute.
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Result result) {
        // Not called if the task was cancelled, since AsyncTask then calls onCancelled instead.
        onPostResult(result);
    }
}
