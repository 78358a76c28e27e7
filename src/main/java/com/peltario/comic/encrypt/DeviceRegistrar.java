/*
 * Registers the device with the server and keeps the session secrets in SessionStore.
 * registerDevice sends an encrypted, signed device identity and stores the key and IV string the
 * server returns. refreshToken uses that string to build an AES packet and stores the returned
 * token, and it falls back to registerDevice on code 902. The builders frame ciphertext as a
 * 16-byte fixed header, a 4-byte length and the ciphertext, then encode it as Base64; the decoders
 * undo this by skipping the first 20 bytes. The first 16 chars of the session string are the AES
 * key and the rest is the IV.
 */
package com.peltario.comic.encrypt;

import android.content.Context;
import android.text.TextUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import com.peltario.comic.commonlib.ApiConfig;
import com.android.comicsisland.utils.DeviceInfo;
import com.peltario.comic.commonlib.util.HttpClient;
import com.peltario.comic.commonlib.util.JsonUtils;

/**
 * 设备认证相关类
 *
 */
public class DeviceRegistrar {

    /**
     * 创建设备唯一码然后注册到服务器上
     */
    public static String registerDevice(Context context) {
        String result = null;
        String identity = "";
        String imei = DeviceInfo.getDeviceId4(context);
        String mac = DeviceInfo.getWifiMacAddress(context);
        // The identity is the device ID followed by the Wi-Fi MAC, each only if non-empty.
        if (!TextUtils.isEmpty(imei)) {
            identity += imei;
        }
        if (!TextUtils.isEmpty(mac)) {
            identity += mac;
        }
        String unicode = "";
        try {
            // The Bluetooth address and Android ID are used only when both of the above are empty.
            if (TextUtils.isEmpty(identity)) {
                String imac = DeviceInfo.getBluetoothAddress();
                String aid = DeviceInfo.getAndroidId(context);
                identity += imac + aid;
            }
            unicode = DeviceIdCipher.encrypt(SessionStore.getEncryptKey(),
                    identity);
            // The signature covers the salt followed by the encrypted identity; unicode is signed
            // in raw form but URL-encoded in the body.
            String key = Md5Signer.sign(SessionStore.getSignSalt() + unicode);
            StringBuilder sb = new StringBuilder(16);
            sb.append("unicode=").append(URLEncoder.encode(unicode, "UTF-8"))
                    .append("&").append("key=").append(key);
            // 把unicode encodedKey post到服务器上
            String response = HttpClient.post(ApiConfig.encryptionKeyUrl,
                    sb.toString());
            if (!TextUtils.isEmpty(response)) {
                String code = JsonUtils.getJsonString(response, "code");
                // Only code 200 with a non-empty info stores a key and IV, and the returned value
                // is read back from SessionStore; every other path, including any exception,
                // returns null.
                if ("200".equals(code)) {
                    String info = JsonUtils.getJsonString(response, "info");
                    if (!TextUtils.isEmpty(info)) {
                        SessionStore.saveSessionKeyIv(context, info);
                        result = SessionStore.getSessionKeyIv(context);
                     
                    } else {
                        String code_mgs = JsonUtils.getJsonString(response,
                                "code_msg");
                        if ("820".equals(code_mgs) || "819".equals(code_mgs)
                                || "818".equals(code_mgs)) {
                            sb.append("code_msg=").append("820")
                                    .append("imei=").append(imei)
                                    .append("mac=").append(mac)
                                    .append("unicode=").append(unicode)
                                    .append("key=").append(key);
                        } 
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        return result;

    }

    /**
     * 刷新token
     */
    public static String refreshToken(Context context) {
    	String result = null;
        String aimei = "";
        String imei = DeviceInfo.getDeviceId4(context);
        String mac = DeviceInfo.getWifiMacAddress(context);
        if (!TextUtils.isEmpty(imei)) {
            aimei += imei;
        }
        if (!TextUtils.isEmpty(mac)) {
            aimei += mac;
        }

        try {
            // Any exception, such as a stored key and IV string shorter than 16 chars, is caught
            // and yields null.
            String key = buildBase64Packet(SessionStore.getSessionKeyIv(context).substring(0, 16), SessionStore.getSessionKeyIv(context).substring(16), aimei);
            // The URL-encoded packet is the whole body, with no field name, unlike registerDevice.
            aimei = URLEncoder.encode(key, "UTF-8");
            String response = HttpClient.post(ApiConfig.tokenPath, aimei);
            if (!TextUtils.isEmpty(response)) {
                String code = JsonUtils.getJsonString(response, "code");
                if ("200".equals(code)) {
                    String token = JsonUtils.getJsonString(response, "info");
                    if (!TextUtils.isEmpty(token)) {
                        SessionStore.saveSessionToken(context, token);
                        result = SessionStore.getSessionToken(context);
                       
                    }
                } else if ("902".equals(code)) {
                    // Re-registration stores a new key and IV, but this call still returns null,
                    // so the caller must refresh again.
                    registerDevice(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }

    private static byte[] intToBytes(int i) {
		byte res[] = new byte[4];
		for (int j = 0; j < 4; j++) {
			// Big-endian: 300 becomes 0x00 0x00 0x01 0x2C.
			res[j] = (byte) (i >> (24 - j * 8));
		}
		return res;
	}
    
    public static String buildBase64Packet(String secretKey, String iv,
			String arg) {
		String result = "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("unicode", arg);
			byte[] alv3 = AesCipher.encryptText(secretKey, iv, jsonObject.toString());
			int alvl = alv3.length;
			byte[] alv2 = intToBytes(alvl);
			// The frame is 20 bytes plus the ciphertext: 16 header bytes of two alternating
			// values, then the length. A 32-byte ciphertext makes 52 bytes and 72 Base64 chars.
			byte[] jv = new byte[alv3.length + 16 + 4];

			int j = 0;
			for (int i = 0; i < 8; i++) {
				jv[j++] = 15;
				jv[j++] = -11;
			}
			for (int i = 0; i < 4; i++) {
				jv[j++] = alv2[i];
			}
			for (int i = 0; i < alvl; i++) {
				jv[j++] = alv3[i];
			}
			// On failure result stays empty rather than null, unlike buildUrlPacket.
			result = Base64Codec.encode(jv);
		} catch (Exception e) {
		    e.printStackTrace();
		   
		}
		return result;
	}
    
    public static String buildUrlPacketFromText(String secretKey, String iv,
    			String arg) {
		return buildUrlPacket(secretKey, iv, arg.getBytes());
	}
    
    public static String buildUrlPacket(String secretKey, String iv, byte[] jj) {
		String result = null;
		try {
			byte[] jv2 = AesCipher.encrypt(secretKey, iv, jj);
			int jvl = jv2.length;
			byte[] alv2 = intToBytes(jvl);
			byte[] jv3 = new byte[jv2.length + 16 + 4];
			int j = 0;
			for (int i = 0; i < 8; i++) {
				jv3[j++] = 15;
				jv3[j++] = -11;
			}
			for (int i = 0; i < 4; i++) {
				jv3[j++] = alv2[i];
			}
			for (int i = 0; i < jvl; i++) {
				jv3[j++] = jv2[i];
			}
			result = Base64Codec.encode(jv3);
			// URL encoding turns the Base64 '+', '/' and '=' into percent escapes so the packet
			// can travel as a query or form value.
			result = URLEncoder.encode(result, "utf-8");
		} catch (Exception e) {
		    e.printStackTrace();
		    result = null;
		}
		return result;
	}
    
	
    /**
	 * 解析返回的数据
	 */
	public static String decodeResponse(String results,Context context) {
		try {
			String status =JsonUtils.getJsonString(results, "code");
			if ("200".equals(status)) {
				String info = JsonUtils.getJsonString(results, "info");
				String keyIv = SessionStore.getSessionKeyIv(context);
				String secretKey = keyIv.substring(0, 16);
				String iv_key = keyIv.substring(16);
				byte[] jv = Base64Codec.decode(info);
				// The header and length field are skipped without being checked; everything from
				// index 20 on is treated as ciphertext, matching the builders' framing.
				byte[] alv2 = new byte[jv.length - 20];// 下标20是密文开始的地方
				int j = 0;
				for (int i = 20, alvl = jv.length; i < alvl; i++) {
					alv2[j++] = jv[i];
				}
				return AesCipher.decrypt(secretKey, iv_key, alv2);
			}
		} catch (Exception e) {
			// Invalid Base64 makes decode return null, and input shorter than 20 bytes makes the
			// array size negative; both throw here and give null, as does a non-200 code below.
			return null;
		}
		
		return null;
	}
	
	/**
     * 解密返回的字符串
     * @throws Exception
     */
    public static String decryptResponse(String results,Context context) throws Exception {
        String keyIv = SessionStore.getSessionKeyIv(context);
        String secretKey = keyIv.substring(0, 16);
        String iv_key = keyIv.substring(16);
        byte[] results_byte = Base64Codec.decode(results);
        // Uses the same framing as decodeResponse, but results is the Base64 packet itself and
        // failures propagate, apart from cipher errors, which AesCipher.decrypt turns into null.
        byte[] alv2 = new byte[results_byte.length - 20]; // 下标20是密文开始的地方
        int j = 0;
        for (int i = 20, alvl = results_byte.length; i < alvl; i++) {
        	alv2[j++] = results_byte[i];
        }
        return AesCipher.decrypt(secretKey, iv_key, alv2);
    }
	
	/**
	 * 创建成功JSON
	 */
	public static String buildSuccessJson(String info) {
		// Builds the code, code_msg and info shape that decodeResponse reads; empty or null info
		// gives null.
		if (TextUtils.isEmpty(info)) {
			return null;
		}
		JSONObject map = null;
		try {
			map = new JSONObject();
			map.put("code_msg", "");
			map.put("code", "200");
			map.put("info", info);
			return map.toString();
		} catch (JSONException e) {
		
			e.printStackTrace();
			return null;
		}
	}
    
}
