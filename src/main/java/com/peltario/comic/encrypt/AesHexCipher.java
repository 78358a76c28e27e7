/*
 * Decrypts hex-encoded AES data. The seed string becomes a 128-bit key, the hex text becomes
 * bytes, and a default-mode AES cipher decrypts them into a default-charset string. Every failure
 * propagates as an exception.
 */
package com.peltario.comic.encrypt;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 解密加密数据
 *
 */
public class AesHexCipher {

    /**
     * 解密数据
     *
     * @param seedKey 用于生成 AES 密钥的种子
     * @param cipherHexText 十六进制表示的密文
     * @return 解密后的字符串
     * @throws Exception
     */
    public static String decryptHex(String seedKey, String cipherHexText) throws Exception {
        byte[] key = deriveKey(seedKey.getBytes());
        byte[] raw = hexToBytes(cipherHexText);
        byte[] clear = aesDecrypt(key, raw);
        return new String(clear);
    }

    private static byte[] deriveKey(byte[] seed) throws Exception {
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        // The key is whatever the seeded SHA1PRNG yields for these seed bytes; decryption only
        // succeeds if that matches the key the data was encrypted with.
        SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
        secureRandom.setSeed(seed);
        keyGen.init(128, secureRandom);
        SecretKey secretKey = keyGen.generateKey();
        return secretKey.getEncoded();
    }

    private static byte[] aesDecrypt(byte[] keyData, byte[] cipherBytes) throws Exception {
        SecretKeySpec key = new SecretKeySpec(keyData, "AES");
        // Plain "AES" leaves mode and padding to the provider default, and no IV is supplied.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(cipherBytes);
    }

    public static byte[] hexToBytes(String hexText) {
        // Two hex digits make one byte and an odd trailing digit is dropped; "0aff" gives {10, -1}
        // because 255 narrows to -1, and a non-hex pair throws NumberFormatException.
        int count = hexText.length() / 2;
        byte[] outBuffer = new byte[count];
        for (int i = 0; i < count; i++) {
            outBuffer[i] = Integer.valueOf(hexText.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return outBuffer;
    }
}
