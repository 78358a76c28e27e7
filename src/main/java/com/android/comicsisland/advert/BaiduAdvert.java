/*
 * Gives the shared no-ad behaviour the provider tag "BaiduAdvert", which then serves as the log
 * tag for clicks and impressions.
 */
package com.android.comicsisland.advert;

import android.app.Activity;

/**
 * Native ads of the Baidu network: none is ever served (see {@link NoAdvert}).
 */
public class BaiduAdvert extends NoAdvert {

    public BaiduAdvert(Activity activity, AdLoadListener listener) {
        super("BaiduAdvert", activity, listener);
    }
}
