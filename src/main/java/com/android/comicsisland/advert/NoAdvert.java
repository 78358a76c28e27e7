/*
 * Implements the ad interface without any network. A load request is answered by posting a failure
 * callback to the main looper, so the listener hears back only after loadAd has returned, and
 * always on the UI thread. Subclasses supply only the provider tag.
 */
package com.android.comicsisland.advert;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * Ad network with no ad to serve (no ad SDK is part of this build): every load answers
 * adLoadFail(ERROR_NO_AD) on the main thread; clicks and impressions are only logged.
 */
abstract class NoAdvert implements AdInterface {
    private final String provider;
    private final AdLoadListener listener;
    /**
     * Bound to the main looper, so the listener runs on the UI thread whichever thread called
     * loadAd.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    NoAdvert(String provider, Activity activity, AdLoadListener listener) {
        this.provider = provider;
        this.listener = listener;
    }

    @Override
    public void loadAd(int count) {
        // count is not used. The failure is posted rather than called directly, so the caller
        // finishes its own setup before the callback arrives.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null listener is accepted, and the load then has no visible effect.
                if (listener != null) {
                    listener.adLoadFail(ERROR_NO_AD);
                }
            }
        });
    }

    @Override
    public void adClick(View view, String imageUrl) {
        // provider doubles as the log tag, so each subclass logs under its own name.
        Log.d(provider, "ad click " + imageUrl);
    }

    @Override
    public void onExposured(View view, String imageUrl) {
        Log.d(provider, "ad shown " + imageUrl);
    }
}
