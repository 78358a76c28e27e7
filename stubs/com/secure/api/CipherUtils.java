// Stand-in for the client auth SDK's CipherUtils (com.secure.api): AES/CBC/PKCS5Padding with the
// key and IV the app gives (their UTF-8 bytes, fitted to 16 bytes), done with the JDK's javax.crypto.
package com.secure.api;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static byte[] encrypt(String key, String iv, String text) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fit(key), "AES"), new IvParameterSpec(fit(iv)));
        return cipher.doFinal(text.getBytes("UTF-8"));
    }

    public static String decrypt(String key, String iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(fit(key), "AES"), new IvParameterSpec(fit(iv)));
        return new String(cipher.doFinal(data), "UTF-8");
    }

    /** The UTF-8 bytes of value, cut or zero-padded to 16 bytes. */
    static byte[] fit(String value) throws Exception {
        byte[] bytes = value == null ? new byte[0] : value.getBytes("UTF-8");
        byte[] result = new byte[16];
        System.arraycopy(bytes, 0, result, 0, Math.min(bytes.length, 16));
        return result;
    }
}
