/*
 * Click listener that starts an `ACTION_VIEW` intent for the address given at construction.
 */
package com.android.comicsisland.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens a promotion's web address in the browser when its view is clicked.
 */
public class PromoClickListener implements View.OnClickListener {
    private final String url;

    public PromoClickListener(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // A null or empty address makes the click do nothing.
        if (url == null || url.length() == 0) {
            return;
        }
        // Failures such as no app handling the address (`ActivityNotFoundException`) are caught
        // and printed, so the click never crashes.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The view's context need not be an activity, and starting from a non-activity context
            // requires `FLAG_ACTIVITY_NEW_TASK`.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            v.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
