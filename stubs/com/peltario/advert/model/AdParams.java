// Stand-in for the ad library's AdParams (com.peltario.advert.model): who asks for ads, and for which slot.
package com.peltario.advert.model;

import android.content.Context;

public class AdParams {

    private final String appId;
    private final String category;

    private AdParams(String appId, String category) {
        this.appId = appId;
        this.category = category;
    }

    public static AdParams create(Context context, String appId, String category) {
        return new AdParams(appId, category);
    }
}
