// Stand-in for the client auth SDK's UnicodeEncoder (com.secure.auth): encrypts the device id with the
// key the app gives, as the stand-in TextEncryptor does (AES, Base64).
package com.secure.auth;

import com.secure.api.TextEncryptor;

public class UnicodeEncoder {

    public static String encode(String key, String text) throws Exception {
        return TextEncryptor.encrypt(key, text);
    }
}
