/*
 * Gives the shared no-ad behaviour the provider tag "GDTAdvert", which then serves as the log tag
 * for clicks and impressions.
 */
package com.android.comicsisland.advert;

import android.app.Activity;

/**
 * Native ads of the GDT network: none is ever served (see {@link NoAdvert}).
 */
public class GDTAdvert extends NoAdvert {

    public GDTAdvert(Activity activity, AdLoadListener listener) {
        super("GDTAdvert", activity, listener);
    }
}
