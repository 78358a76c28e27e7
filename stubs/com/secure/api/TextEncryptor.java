// Stand-in for the client auth SDK's TextEncryptor (com.secure.api): AES/ECB/PKCS5Padding of the text
// with a 16-byte key made as the MD5 digest of the key the app gives, Base64 output (JDK javax.crypto).
package com.secure.api;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TextEncryptor {

    public static String encrypt(String key, String text) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest((key == null ? "" : key).getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        byte[] data = cipher.doFinal((text == null ? "" : text).getBytes("UTF-8"));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
