package com.peltario.comic.corehttp;

/**
 * Hook that HttpHelper runs on every request before it is sent; returns the (possibly changed)
 * request.
 */
public interface RequestIntercept {

    Object intercept(Object target);
}
