/*
 * For "…/list?a=1&b=2", the MD5 is taken over "a=1&b=2" followed by the secret, and "&sign=<hash>"
 * is appended. A URL without '?' hashes only the secret and gets "?sign=<hash>".
 */
package com.android.comicsisland.utils;

/**
 * Signs a request URL: "&sign=" + MD5 of its query and the API secret is appended.
 */
public class UrlSigner {

    public static String sign(String url) {
        // A null url throws here. The query is everything after the first '?', so a fragment is
        // hashed as part of it.
        int q = url.indexOf('?');
        String query = q < 0 ? "" : url.substring(q + 1);
        String sign = CommonUtils.md5((query + ApiConstants.API_SECRET).getBytes());
        return url + (q < 0 ? "?" : "&") + "sign=" + sign;
    }
}
