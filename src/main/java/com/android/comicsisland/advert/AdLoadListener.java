/*
 * Callback an ad source calls once per load, with either its ad list or a numeric error code.
 */
package com.android.comicsisland.advert;

import java.util.List;

/**
 * Result of loading ads: the loaded ads (AdBean), or a failure with the provider's code.
 */
public interface AdLoadListener {

    void adLoadComplete(List<Object> adList);

    void adLoadFail(int errorCode);
}
