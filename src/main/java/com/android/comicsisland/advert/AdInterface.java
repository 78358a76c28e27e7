package com.android.comicsisland.advert;

import android.view.View;

/**
 * An ad network the app can ask for native ads.
 */
public interface AdInterface {
    /** Code given to adLoadFail when no ad can be served. */
    int ERROR_NO_AD = 5004;

    /** Asks for count ads; the answer goes to the AdLoadListener. */
    void loadAd(int count);

    /** The ad with this image was clicked in view. */
    void adClick(View view, String imageUrl);

    /** The ad with this image was shown in view. */
    void onExposured(View view, String imageUrl);
}
