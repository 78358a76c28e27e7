// Stand-in for the client auth SDK's ByteEncoder (com.secure.api): plain Base64 of bytes.
package com.secure.api;

import android.util.Base64;

public class ByteEncoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
