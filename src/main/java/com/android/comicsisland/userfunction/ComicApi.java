/*
 * Fetches comic book data from the server. Each public method builds a JSON body and a URL
 * carrying the channel, the app version and app type 6, then calls requestSigned. That sends the
 * body through signRequest, which encrypts it with the stored key and appends the token. On reply
 * code 901 or 902 it refreshes the token or key and resends once, then decrypts the reply and
 * wraps it as success JSON. The public methods return null if any step throws.
 */
package com.android.comicsisland.userfunction;

import android.content.Context;
import android.text.TextUtils;

import com.android.comicsisland.crypto.CryptoUtil;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.HttpClient2;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.client.auth.ClientInfo;

import org.json.JSONObject;

public class ComicApi {

	/**
	 * If the current user id is empty, it is sent as an empty string rather than left out.
	 */
	public static String getBookDetail(Context context, String bookid) {
		String result = null;
		try {
			JSONObject params = new JSONObject();
			params.put("bookid", bookid);
			params.put("userid", TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid) ? "" : ApiUrls.CURRENT_USER.uid);
			String url = ApiUrls.API_BASE_URL + ApiUrls.PART_LIST_BY_BOOK_V4_PATH + "?channel=" + ChannelUtil.getChannel(context) + "&appversion=" + AppUtils.getVersionName(context) + "&apptype=6";
			result = requestSigned(context, url, params.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getBigBookDetail(Context context, String bigbookid) {
		String result = null;
		try {
			JSONObject params = new JSONObject();
			params.put("bigbookid", bigbookid);
			// The body repeats the apptype, channel and appversion values that the query string
			// also carries.
			params.put("apptype", "6");
			params.put("channel", ChannelUtil.getChannel(context));
			params.put("appversion", AppUtils.getVersionName(context));
			String url = ApiUrls.API_BASE_URL + ApiUrls.BIG_BOOK_SOURCE_V3_PATH + "?channel=" + ChannelUtil.getChannel(context) + "&appversion=" + AppUtils.getVersionName(context) + "&apptype=6";
			result = requestSigned(context, url, params.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getBigBookChapters(Context context, String bigbookid) {
		String result = null;
		try {
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("bigbookid", bigbookid);
			String url = ApiUrls.API_BASE_URL + ApiUrls.COMICS_DETAIL_V2_PATH + "?channel=" + ChannelUtil.getChannel(context) + "&appversion=" + AppUtils.getVersionName(context) + "&apptype=6";
			result = requestSigned(context, url, jsonParam.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Retries at most once, so a second 901 or 902 reply goes on to decryption unchanged. The
	 * refreshed token or key is stored in ClientInfo, and signRequest reads it there on the
	 * resend.
	 */
	private static String requestSigned(Context context, String baseUrl, String json) throws Exception {
		String response = signRequest(context, baseUrl, json);
		String errorCode = JsonUtils2.getString(response, "code");

		if ("901".equals(errorCode)) {
			LogUtils2.debug("apilog", "=================token 过期====");
			ClientInfo.setToken(context, CryptoUtil.fetchEncryptedToken(context));
			response = signRequest(context, baseUrl, json);
		} else if ("902".equals(errorCode)) {
			ClientInfo.setAesKey(context, CryptoUtil.fetchAesKey(context));
			response = signRequest(context, baseUrl, json);
		}

		String plainResponse = CryptoUtil.decryptResponse(response, context);
		return CryptoUtil.buildSuccessJson(plainResponse);
	}

	/**
	 * When no key or token is stored, it fetches one from CryptoUtil for this call but does not
	 * store it itself.
	 */
	private static String signRequest(Context context, String baseUrl, String json) throws Exception {
		String aesKey = ClientInfo.getAesKey(context);
		if (TextUtils.isEmpty(aesKey)) {
			aesKey = CryptoUtil.fetchAesKey(context);
		}
		String token = ClientInfo.getToken(context);
		if (TextUtils.isEmpty(token)) {
			token = CryptoUtil.fetchEncryptedToken(context);
		}

		// The key must be at least 16 characters long. The first 16 become the AES key and the
		// rest the IV, so a 32-character key splits into 16 and 16.
		String encKey = aesKey.substring(0, 16);
		String encIv = aesKey.substring(16);
		String encrypted = CryptoUtil.encryptAndEncodeUrl(encKey, encIv, json);

		// 注意：URL 已带查询参数，因此用 & 衔接 token
		String fullUrl = baseUrl + "&token=" + token;
		return HttpClient2.post(fullUrl, encrypted);
	}

}
