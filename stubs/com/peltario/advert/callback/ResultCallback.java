// Stand-in for the ad library's ResultCallback (com.peltario.advert.callback).
package com.peltario.advert.callback;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(AdError.Detail error);
}
