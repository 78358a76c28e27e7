package com.peltario.comic.encrypt;

import com.android.comicsisland.preferences.Md5Utils;

/**
 * Signs a request value: the lower-case hex MD5 of salt + value.
 */
public class Md5Signer {

    public static String sign(String text) {
        return Md5Utils.md5(text);
    }
}
