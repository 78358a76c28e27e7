// Stand-in for the ad library's AdvertManager (com.peltario.advert). No ad is ever served: a load request
// answers its callback with a "no ad" failure, showing reports false, and a click opens nothing.
package com.peltario.advert;

import android.content.Context;

import com.peltario.advert.callback.AdError;
import com.peltario.advert.callback.ResultCallback;
import com.peltario.advert.model.AdBean;
import com.peltario.advert.model.AdParams;

import java.util.List;

public class AdvertManager {

    public static void loadAds(String source, String url, AdParams params, ResultCallback<List<AdBean>> callback) {
        if (callback != null) {
            callback.onFailure(new AdError.Detail("no ad"));
        }
    }

    public static void showAd(AdBean ad, AdListener listener, boolean trackAvailability, ResultCallback<Boolean> callback) {
        if (callback != null) {
            callback.onSuccess(false);
        }
    }

    public static void clickAd(Context context, AdBean ad) {
    }
}
