// Stand-in for the ad library's AdCallback (com.peltario.advert.callback): a ResultCallback the app subclasses.
package com.peltario.advert.callback;

public abstract class AdCallback<T> implements ResultCallback<T> {
}
