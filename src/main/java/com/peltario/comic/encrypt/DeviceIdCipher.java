package com.peltario.comic.encrypt;

import com.secure.api.TextEncryptor;

/**
 * Encrypts the device identity with the client key before it is registered; the same encryption
 * the app's own device registration uses (TextEncryptor).
 */
public class DeviceIdCipher {

    public static String encrypt(String key, String text) throws Exception {
        return TextEncryptor.encrypt(key, text);
    }
}
