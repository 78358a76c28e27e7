/*
 * Wraps the JCE AES/CBC cipher with PKCS7 padding for strings and byte arrays, using the UTF-8
 * bytes of the key and IV strings directly, and adds two XOR helpers for strings. encrypt throws
 * on failure. The decrypt methods print the stack trace and return null, so callers must check for
 * null. decryptBase64 runs its input through Base64Codec.decode before decrypting.
 */
package com.peltario.comic.encrypt;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * cbc加密
 * 
 */
public class AesCipher {
	public static final String ALGORITHM_NAME = "AES";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	/**
	 * CBC needs the same key and IV on both sides; for AES the UTF-8 key must be 16, 24 or 32
	 * bytes and the IV 16 bytes, or init throws.
	 */
	public static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS7Padding";

	public static byte[] encryptText(String secretKey, String iv,
			String message) throws Exception {
		// The message becomes bytes with the platform default charset, and decrypt rebuilds text
		// with that same default.
		return encrypt(secretKey, iv, message.getBytes());
	}

	public static byte[] encrypt(String secretKey, String iv, byte[] bytes)
			throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
		SecretKeySpec secretKeySpec = new SecretKeySpec(
				secretKey.getBytes("UTF-8"), ALGORITHM_NAME);
		cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(
				iv.getBytes("UTF-8")));
		return cipher.doFinal(bytes);
	}

	public static String decrypt(String secretKey, String iv, byte[] bytes) {
		String value = null;
		try {
			IvParameterSpec ivParameterSpec = new IvParameterSpec(
					iv.getBytes("UTF-8"));
			SecretKeySpec secretKeySpec = new SecretKeySpec(
					secretKey.getBytes("UTF-8"), ALGORITHM_NAME);
			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
			byte[] alv = cipher.doFinal(bytes);
			value = new String(alv);
		} catch (Exception e) {
		    e.printStackTrace();
		}

		return value;
	}

	public static String decryptBase64(String secretKey,String iv,String alv){
		String value = null;
		try {
			IvParameterSpec ivParameterSpec = new IvParameterSpec(
					iv.getBytes("UTF-8"));
			SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes("UTF-8"), ALGORITHM_NAME);
			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
			byte[] alv2 = cipher.doFinal(Base64Codec.decode(alv)); 
			value = new String(alv2);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		return value;
	}

	/**
	 * 加密字符串的方法
	 */
	public static String xorChars(String str) {
		String value = null;
		try {
			char[] jc = str.toCharArray();
			for (int i = 0; i < jc.length; i++) {
				// XOR with 16 flips one bit of each char, so applying xorChars twice returns the
				// original string; a null str throws inside the try and yields null.
				jc[i] = (char) (jc[i] ^ 16);
			}
			value = String.valueOf(jc);
		} catch (Exception e){
		    e.printStackTrace();
		}

		return value;
	}

	public static String xorBytes(String str){
		String value = null;
		try {
			// Works on default-charset bytes, so a character encoded as several bytes is altered
			// byte by byte, and the rebuilt string depends on those bytes still decoding.
			byte[] jc = str.getBytes();
			for (int i = 0; i < jc.length; i++) {
				jc[i] = (byte) (jc[i] ^ 16);
			}
			value = new String(jc);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		return value;
	}

}
