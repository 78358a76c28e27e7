// Stand-in for the ad library's AdListener (com.peltario.advert): what showAd reports an ad event to.
// No ad is ever served, so nothing is ever reported to it.
package com.peltario.advert;

public interface AdListener {
}
