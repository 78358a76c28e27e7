/*
 * Handles key exchange with the server and framing of encrypted request data. fetchAesKey encrypts
 * and signs a device token, posts it, and stores the returned AES key through ClientInfo.
 * fetchEncryptedToken splits that stored key into 16 key characters and the rest as IV, frames the
 * encrypted token with encryptPayload, and stores the returned token. Both encrypt methods build
 * the same frame: a fixed 16-byte prefix, a 4-byte big-endian ciphertext length, then the
 * ciphertext, encoded to text. decryptResponse drops the first 20 bytes of a response's info and
 * decrypts the rest with the same stored key.
 */
package com.android.comicsisland.crypto;

import android.content.Context;
import android.text.TextUtils;

import com.android.comicsisland.common.CrashHandler;
import com.android.comicsisland.preferences.Md5Utils;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.DeviceInfo;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.HttpClient2;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.secure.api.ByteEncoder;
import com.secure.api.CipherUtils;
import com.client.auth.ClientInfo;
import com.secure.api.TextEncryptor;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CryptoUtil {

	/*
	 * 认证获取aesKey
	 */
	public static String fetchAesKey(Context context){
		// imei and mac are used only in the error report below.
		String imei = DeviceInfo.getDeviceId3(context);
		String mac = DeviceInfo.getMacAddress3(context);
		String token = DeviceUtils.getUniqueId(context);
		try {
			// When the unique id is empty, the token falls back to the Bluetooth address followed
			// by the Android ID.
			if (TextUtils.isEmpty(token)) {
				StringBuilder buffer = new StringBuilder();
				buffer.append(DeviceInfo.getBluetoothAddress());
				buffer.append(DeviceInfo.getAndroidId(context));
				token = buffer.toString();
			}
			
			String unicode = TextEncryptor.encrypt(ClientInfo.getEncryptKey(), token);
			String str = ClientInfo.getSignPrefix() + unicode;
			// The MD5 of the sign prefix plus the encrypted token is sent beside it as a
			// signature.
			String key = Md5Utils.md5(str);
			StringBuilder sb = new StringBuilder();
			// unicode is URL-encoded because it goes into a form-style body; the hex-free MD5 key
			// is appended as is.
			sb.append("unicode=").append(URLEncoder.encode(unicode,"UTF-8"))
				.append("&key=").append(key);
			String contentStr = sb.toString();
			
			String result = HttpClient2.post(ApiUrls.ENCRYPTION_KEY_URL, contentStr);
			if(!TextUtils.isEmpty(result)){
				String code = JsonUtils2.getString(result,"code");
				if("200".equals(code)){
					String info = JsonUtils2.getString(result, "info");
					if(!TextUtils.isEmpty(info)){
						// The key is saved and then read back, so the caller gets the value
						// ClientInfo holds.
						ClientInfo.saveAesKey(context,info);
						LogUtils2.log("devlog", "aesKey=============");
						return ClientInfo.getAesKey(context);
					}else{
						String code_msg = JsonUtils2.getString(result,"code_msg");
						// For any of these three codes the report is labelled code_msg=820,
						// whichever one matched.
						if("820".equals(code_msg) || "819".equals(code_msg) || "818".equals(code_msg)){
							StringBuilder pbStr = new StringBuilder();
							pbStr.append("code_msg=820");
							pbStr.append("imei=").append(imei);
							pbStr.append("mac=").append(mac);
							pbStr.append("unicode=").append(unicode);
							pbStr.append("key=").append(key);
							CrashHandler.logError(context,"getAesKeyError" + pbStr.toString(),"1",ApiUrls.ENCRYPTION_KEY_URL);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null covers an empty response, a non-200 code, an empty info and any exception.
		return null;
	}
	
	
	/*
	 * 生成接口加密的密文
	 */
	public static String fetchEncryptedToken(Context context){
		// the result of this call is not used
		DeviceInfo.getDeviceId3(context);
		String token = DeviceUtils.getUniqueId(context);
		try {
			// Needs a stored key longer than 16 characters; a 32-character key gives a
			// 16-character key and a 16-character IV. A null key throws, the catch takes it, and
			// null is returned.
			String key = ClientInfo.getAesKey(context).substring(0, 16);
			String iv = ClientInfo.getAesKey(context).substring(16);
			String unicode = encryptPayload(key, iv, token);
			String content = URLEncoder.encode(unicode,"UTF-8");
			
			// Unlike fetchAesKey, the body is just the URL-encoded frame, with no field name or
			// signature.
			String result = HttpClient2.post(ApiUrls.BASE_URL + ApiUrls.TOKEN_PATH, content);
			if(!TextUtils.isEmpty(result)){
				String code = JsonUtils2.getString(result, "code");
				if("200".equals(code)){
					String info = JsonUtils2.getString(result,"info");
					if(!TextUtils.isEmpty(info)){
						ClientInfo.saveEncryptedToken(context, info);
						LogUtils2.log("devlog", "encryptedToken=============");
						return ClientInfo.getEncryptedToken(context);
					}
				}else if("902".equals(code)){
					// aesKey过期,重新获取
					LogUtils2.log("devlog", "=================AesKey 过期====");
					// Even after the key is fetched again, this call still returns null, so the
					// caller has to call again to get a token under the new key.
					fetchAesKey(context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return  null;
	}
	
	
	//int转换为byte[] 
	private static byte[] intToBytes(int value) {
		// Big-endian order, so 300 becomes {0x00, 0x00, 0x01, 0x2C}.
		byte[] src = new byte[4]; 
	    src[0] = (byte) ((value>>24) & 0xFF);
	    src[1] = (byte) ((value>>16) & 0xFF);
	    src[2] = (byte) ((value>>8) & 0xFF);
	    src[3] = (byte) (value & 0xFF);		
	    return src;
	}
	
	public static String encryptPayload(String key, String iv , String token){
		// The token is wrapped as {"unicode": token} before encryption, whereas
		// encryptAndEncodeUrl encrypts the raw string.
		JSONObject obj = new JSONObject();
		String unicode = "";
		try {
			obj.put("unicode", token);
			byte[] payloadBytes = CipherUtils.encrypt(key, iv,obj.toString());
			int size = payloadBytes.length; // 原始数据长度
			byte[] lengthArray = intToBytes(size); // 原始数据长度，4字节，网络字节序
			// A 48-byte ciphertext gives a 68-byte frame: 16 prefix bytes, 4 length bytes, then 48
			// bytes of data.
			byte[] newPayloadByte = new byte[16 + 4 + payloadBytes.length];
			int i = 0;
			for (int k = 0; k < 16; k++){
				if (k % 2 == 0){
					newPayloadByte[i++] = (byte)0x0f;
				}else{
					newPayloadByte[i++] = (byte)0xf5;
				}
			}
			for (int k = 0; k < lengthArray.length; k++){
				newPayloadByte[i++] = lengthArray[k];
			}
			for(int k = 0 ; k < payloadBytes.length;k++){
				newPayloadByte[i++] = payloadBytes[k];
			}
			// On any exception the initial empty string is returned, not null.
			unicode = ByteEncoder.encode(newPayloadByte);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return unicode;
	}
	
	public static String encryptAndEncodeUrl(String key, String iv , String token){
		String unicode = null;
		try {
			byte[] payloadBytes = CipherUtils.encrypt(key, iv,token);
			int size = payloadBytes.length; // 原始数据长度
			byte[] lengthArray = intToBytes(size); // 原始数据长度，4字节，网络字节序
			byte[] newPayloadByte = new byte[16 + 4 + payloadBytes.length];
			int i = 0;
			for (int k = 0; k < 16; k++){
				if (k % 2 == 0){
					newPayloadByte[i++] = (byte)0x0f;
				}else{
					newPayloadByte[i++] = (byte)0xf5;
				}
			}
			for (int k = 0; k < lengthArray.length; k++){
				newPayloadByte[i++] = lengthArray[k];
			}
			for(int k = 0 ; k < payloadBytes.length;k++){
				newPayloadByte[i++] = payloadBytes[k];
			}
			unicode = ByteEncoder.encode(newPayloadByte);
			// Also URL-encoded, ready to place in a query string; any failure yields null.
			unicode = URLEncoder.encode(unicode,"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			unicode = null;
		}
		return unicode;
	}
	
	public static String decryptResponse(String result,Context context){
		try {
			// Only code 200 is decrypted. Other codes and any exception, including an info shorter
			// than 20 bytes, which makes the array size negative, return null with nothing logged.
			String code = JsonUtils2.getString(result, "code");
			if("200".equals(code)){
				String info = JsonUtils2.getString(result,"info");
				String key = ClientInfo.getAesKey(context);
				
				String keyStr = key.substring(0, 16);
				String ivStr = key.substring(16);
				byte[] readData = ByteEncoder.decode(info);
				// skip the 16-byte marker and the 4-byte length prefix
				byte[] readData1 = new byte[readData.length -16 -4];
				
				// t starts past the 20 header bytes, so bytes 20 to the end are copied to
				// readData1 starting at index 0.
				for(int j = 0,t = 20;t < readData.length;j++,t++){
					readData1[j] = readData[t];
				}
				String decryResult  = CipherUtils.decrypt(keyStr, ivStr, readData1);
				
				return decryResult;
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	public static String buildSuccessJson(String info){
		// A null or empty info gives null; otherwise the result has the same code and info shape
		// that decryptResponse reads.
		if(!TextUtils.isEmpty(info)){
			JSONObject obj = new JSONObject();
			try {
				obj.put("code_msg", "");
				obj.put("code","200");
				obj.put("info",info);
				return obj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	
}
