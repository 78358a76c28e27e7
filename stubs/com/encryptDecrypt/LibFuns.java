// Stand-in for the native encryption library's LibFuns (com.encryptDecrypt). The library's key is not
// part of the project, so the stand-in encodes the text as URL-safe Base64 (no padding, no line breaks),
// which can go straight into a query string.
package com.encryptDecrypt;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class LibFuns {

    public static String EncryptStr(String text) {
        try {
            return Base64.encodeToString((text == null ? "" : text).getBytes("UTF-8"),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
