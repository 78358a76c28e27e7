// Stand-in for the client auth SDK's KeyCipher (com.encrypt.client): with an RSA public key (Base64
// X.509) it encrypts with RSA/ECB/PKCS1Padding; with any other key it encrypts as the stand-in
// TextEncryptor does (AES). Output in Base64. JDK javax.crypto only.
package com.encrypt.client;

import android.util.Base64;

import com.secure.api.TextEncryptor;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class KeyCipher {

    public static String encrypt(String publicKey, String text) throws Exception {
        PublicKey key = parse(publicKey);
        if (key == null) {
            return TextEncryptor.encrypt(publicKey, text);
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    private static PublicKey parse(String publicKey) {
        if (publicKey == null || publicKey.length() == 0) {
            return null;
        }
        try {
            byte[] der = Base64.decode(publicKey, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            return null;
        }
    }
}
