/*
 * Sends the app's HTTP requests through one shared static HttpClient2 and passes results to a
 * ResponseCallback. The encrypted-post entry points go through requestWithToken, which picks a
 * step by stored state: with no AES key it calls fetchAesKey, with a key but no token it calls
 * requestWithKey, and with both it calls sendEncryptedRequest. Each step saves what it obtained
 * through ClientInfo and then calls the next step. A "901" or "902" code from sendEncryptedRequest
 * sends the flow back to an earlier step with a higher retry count. Before sending, most methods
 * register a "comics" cookie spec on the shared client and attach a PersistentCookieStore, so that
 * setup is shared state between calls.
 */
package com.android.comicsisland.w;

import android.content.Context;
import android.text.TextUtils;

import com.android.comicsisland.common.CrashHandler;
import com.android.comicsisland.crypto.CryptoUtil;
import com.android.comicsisland.preferences.Md5Utils;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.DeviceInfo;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.UrlSigner;
import com.client.auth.ClientInfo;
import com.secure.auth.UnicodeEncoder;

import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * APP WebService 客户端
 */
public class ApiClient {
	/** http请求 */
	private static HttpClient2 client= new HttpClient2();

	/**
	 * 网络步走build参数
	 * 
	 * @param params
	 */
	public static void getWithParams(final Context context, String url,
			HashMap<String, String> params, final ResponseCallback callback) {
		// Query parameters start with fixed values: appType "6", the channel under both
		// "channelId" and "channel", and the version name under both "appVersionName" and
		// "appversion". The caller's entries are put after these defaults.
		try {
			RequestParams requestParams = new RequestParams();
			requestParams.put("appType", "6");
			requestParams.put("channelId", ChannelUtil.getChannel(context));
			requestParams.put("appVersionName", AppUtils.getVersionName(context));
			requestParams.put("channel", ChannelUtil.getChannel(context));
			requestParams.put("appversion", AppUtils.getVersionName(context));
			// A null or empty map adds nothing, so the request carries only the defaults.
			if (params != null && !params.isEmpty()) {
				for (String key : params.keySet()) {
					requestParams.put(key, params.get(key));
				}
			}

			// The spec only calls BrowserCompatSpec.validate unchanged. Registering it as "comics"
			// and setting that name as COOKIE_POLICY makes the shared client use it. Every request
			// method repeats this on the same static client, so the registration in effect is
			// whichever ran last.
			CookieSpecFactory csf = new CookieSpecFactory() {
				public CookieSpec newInstance(HttpParams params) {
					return new BrowserCompatSpec() {
						@Override
						public void validate(Cookie cookie,
								CookieOrigin origin)
								throws MalformedCookieException {
							// browser-compatible validation: a cookie must match the host and path that set it
							super.validate(cookie, origin);
						}
					};
				}
			};
			client.getHttpClient().getCookieSpecs().register("comics", csf);
			client.getHttpClient().getParams()
					.setParameter(ClientPNames.COOKIE_POLICY, "comics");

			// A new PersistentCookieStore is built on every call and replaces the store on the
			// shared client.
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					context);
			client.setCookieStore(myCookieStore);
			// With a context the context-aware get overload is used; otherwise the overload
			// without one.
			if (context != null) {
				client.get(context, url, requestParams, callback);
			} else {
				client.get(url, requestParams, callback);
			}
		}catch (Exception e) {
			// Any exception in setup or dispatch goes to the callback with an empty error string.
			// The callback is optional here.
			e.printStackTrace();
			if(callback != null)
				callback.onResponseFail(e, "");
		}
	}
	//================ 新接口 需要添加token ================
	/**
	 * will encrypt params before send request
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param callback
	 */
	public static void postEncryptedString(Context context, String url, String params,ResponseCallback callback){
		// The string is sent as given. No common params are added, but the body is encrypted
		// because encrypt is true.
		requestWithToken(context, url, params, true, callback);
	}
	/**
	 * will add common params and encrypt them before send request
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param callback
	 */
	public static void postEncryptedJson(Context context, String url, JSONObject params,ResponseCallback callback){
		// addCommonParams writes into the caller's JSONObject, so the caller sees the added fields
		// afterwards.
		params = addCommonParams(context, params);
		String paramStr = params == null ? null : params.toString();
		requestWithToken(context, url, paramStr, true, callback);
	}
	/**
	 * will send params without encryption
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param callback
	 */
	public static void postPlainString(Context context, String url, String params,ResponseCallback callback){
		requestWithToken(context, url, params, false, callback);
	}
	/**
	 * will add common params and encrypt nothing before send request
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param callback
	 */
	public static void postPlainJson(Context context, String url, JSONObject params,ResponseCallback callback){
		params = addCommonParams(context, params);
		String paramStr = params == null ? null : params.toString();
		requestWithToken(context, url, paramStr, false,callback);
	}
	/**
	 * only post raw json 
	 * @param context
	 * @param url
	 * @param json
	 * @param callback
	 */
	public static void postJson(Context context,String url,JSONObject json,ResponseCallback callback){
		// Skips the key and token flow and the common params, and posts the JSON as a plain
		// application/json body.
		String paramStr = json == null ? null : json.toString();
		postRaw(context, url, paramStr, 1, callback);
	}
	
	private static void postRaw(final Context context,final String url,final String json,final int retryCount, final ResponseCallback callback){
		try
		{
			// The body is encoded as UTF-8. Any exception from building it, for example with a
			// null json, ends in the catch below, which reports failure.
			StringEntity content = new StringEntity(json, HTTP.UTF_8);

			CookieSpecFactory csf = new CookieSpecFactory() {
				public CookieSpec newInstance(HttpParams params) {
					return new BrowserCompatSpec() {
						@Override
						public void validate(Cookie cookie,
								CookieOrigin origin)
								throws MalformedCookieException {
							// browser-compatible validation: a cookie must match the host and path that set it
							super.validate(cookie, origin);
						}
					};
				}
			};
			client.getHttpClient().getCookieSpecs().register("comics", csf);
			client.getHttpClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, "comics");

			// The application context is used for the cookie store and the request, so the
			// caller's context must be non-null.
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					context.getApplicationContext());
			client.setCookieStore(myCookieStore);

			// This wrapper only passes non-empty bodies to the caller as success.
			client.postEntity(context.getApplicationContext(), url, content, "application/json", new ResponseCallback() {

					@Override
					public void onResponseFail(Throwable throwable, String error) {
						if(callback != null)
							callback.onResponseFail(throwable, error);
					}

					@Override
					public void onResponseSuc(String result) {
						if(!TextUtils.isEmpty(result)){
							if(callback != null)
								callback.onResponseSuc(result);
						}else{
							// An empty or null body is sent to the wrapper's own onResponseFail,
							// so the caller gets a failure with a Throwable whose message is
							// "fail".
							onResponseFail(new Throwable("fail"), result);
						}
					}
			});
		}catch (Exception e) {
			e.printStackTrace();
			if(callback!=null)
				callback.onResponseFail(new Exception(""), "");
		}

	}
	
	
	/**
	 * Adds the fixed fields apptype "6", projectid 2, platformid 1 and appid 6, plus the channel
	 * and version, to the same object and returns it. Null comes back as null.
	 */
	public static JSONObject addCommonParams(Context context,JSONObject params){
		if(params != null){
			try {
				params.put("apptype", "6");
				params.put("channel", ChannelUtil.getChannel(context));
				params.put("appversion", AppUtils.getVersionName(context));
				params.put("projectid", 2);
				params.put("platformid", 1);
				params.put("appid", 6);
			} catch (Throwable e) {
				// If a put throws, the error is printed and the fields added before it stay on the
				// object.
				e.printStackTrace();
			}
		}
		return params;
	}
	
	/**
	 * Chooses the first step of the token flow from stored state. Each step starts with retry
	 * count 1.
	 */
	public static void requestWithToken(final Context context, final String url, final String params,final boolean encrypt,final ResponseCallback callback){
		try {
			String key = ClientInfo.getAesKey(context);
			// With no stored AES key, a key is fetched first. The token request follows once the
			// key is saved.
			if(TextUtils.isEmpty(key)){
				fetchAesKey(context, url, params, encrypt,1,callback);
			}else{
				String token = ClientInfo.getToken(context);
				// With a key but no token, a token is requested. With both present, the real
				// request goes out at once.
				if(TextUtils.isEmpty(token)){
					requestWithKey(context, url, params, key, encrypt, 1, callback);
				}else{
					sendEncryptedRequest(context, url, params, key, token, encrypt, 1, callback);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions thrown while reading the stored key or token are reported to the optional
			// callback.
			if(callback!=null)
				callback.onResponseFail(e, "");
		}
	}
	//get key
	private static void fetchAesKey(final Context context,final String url,final String params,final boolean encrypt,final int retry,final ResponseCallback callback){
		// Requests a new AES key from ENCRYPTION_KEY_URL. The device id and MAC are read only for
		// the error log below.
		try {
			final String imei = DeviceInfo.getDeviceId3(context.getApplicationContext());
			final String mac = DeviceInfo.getMacAddress3(context.getApplicationContext());
			// encode the device id and sign it
			String deviceId = DeviceUtils.getDeviceId(context);
			// The device id is encoded with ClientInfo's encode key, then signed as the MD5 of the
			// sign salt followed by that encoded value. The server receives the URL-encoded value
			// as "unicode" and the signature as "key".
			final String unicode = UnicodeEncoder.encode(ClientInfo.getEncodeKey(), deviceId);
			final String key = Md5Utils.md5(ClientInfo.getSignSalt() + unicode);
			RequestParams requestParams = new RequestParams();
			requestParams.put("unicode", URLEncoder.encode(unicode, "UTF-8"));
			requestParams.put("key", key);
			client.sendRequest(context.getApplicationContext(), ApiUrls.ENCRYPTION_KEY_URL, requestParams, new ResponseHandler() {
				
				@Override
				public void onFailure(Throwable throwable, String error) {
					if(callback!=null)
						callback.onResponseFail(throwable, error);
				}
				
				@Override
				public void onSuccess(int statusCode, String content) {
					if (statusCode == 200) {
						// Only HTTP 200 with a body code of "200" is read further. The key is in
						// the "info" field.
						if("200".equals(JsonUtils2.getJsonField(content, "code"))){
							String temp = JsonUtils2.getJsonField(content, "info");
							// The key is saved and used only while retry is below 3. The key is
							// re-read from ClientInfo and handed to the token step, which carries
							// the same retry count.
							if(!TextUtils.isEmpty(temp) && retry<3){
								ClientInfo.saveAesKey(context.getApplicationContext(), temp);
								requestWithKey(context, url, params,ClientInfo.getAesKey(context.getApplicationContext()), encrypt, retry, callback);
							}else{
								// An empty key, or a retry of 3 or more, is reported as a failure
								// whose exception message is the body's code_msg.
								String code = JsonUtils2.getJsonField(content, "code_msg");
								onFailure(new Exception(code), content);
								// For code_msg 818, 819 or 820, the device details and signature
								// are also passed to CrashHandler.logError along with the url.
								if(TextUtils.equals(code, "820") || TextUtils.equals(code, "819") || TextUtils.equals(code, "818")){
									StringBuilder loginfo = new StringBuilder();
									loginfo.append("code_msg=820").append("imei="+imei).append("mac="+mac).
									append("unicode="+unicode).append("key="+key);
									CrashHandler.logError(context.getApplicationContext(), "getAesKeyError"+loginfo.toString(),
											"1", url);
								}
							}
						}}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if(callback!=null)
				callback.onResponseFail(e, "");
		}
	}
	//get Token
	private static void requestWithKey(final Context context,final String url,final String params,final String key,final boolean encrypt,final int retryCount,final ResponseCallback callback){
		// Gets a token. The body is the device id encrypted with the stored key and then
		// URL-encoded.
		final String deviceId = DeviceUtils.getDeviceId(context);
		try {
			// The key is split at index 16: the first 16 characters are one argument and the rest
			// the other. A key shorter than 16 characters throws, and the catch reports failure.
			String content = CryptoUtil.encryptPayload(key.substring(0, 16), key.substring(16), deviceId);
			content = URLEncoder.encode(content, "UTF-8");
			StringEntity jsonParam = new StringEntity(content);
			RequestParams requestParams = new RequestParams();
			// The empty RequestParams adds no query values, so the URL is the base URL plus the
			// token path.
			String fullUrl = HttpClient2.getUrlWithQueryString(ApiUrls.API_BASE_URL
					+ ApiUrls.GET_TOKEN_PATH, requestParams);
			client.postEntity(context.getApplicationContext(), fullUrl, jsonParam,
					"application/json", new ResponseHandler() {

						@Override
						public void onFailure(Throwable throwable, String error) {
							if(callback!=null)
								callback.onResponseFail(throwable, error);
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(String response) {
							String code = JsonUtils2.getJsonField(response, "code");
							// On code "200", a non-empty "info" value is saved as the token. The
							// original request then goes out with that token and the same retry
							// count.
							if("200".equals(code)){
								String temp = JsonUtils2.getJsonField(response, "info");
								if(!TextUtils.isEmpty(temp)){
									ClientInfo.saveToken(context.getApplicationContext(), temp);
									sendEncryptedRequest(context, url, params, key, ClientInfo.getToken(context.getApplicationContext()), encrypt, retryCount, callback);
								}else{
									onFailure(new Exception(""), "");
								}
							}else if("902".equals(code)){
								if(retryCount < 3){
									fetchAesKey(context, url, params, encrypt,retryCount+1,callback);
								}else{
									onFailure(new Exception(""), "");
								}
							}else{
								// Any other code, or an empty token, is reported as a failure with
								// an empty message.
								onFailure(new Exception(""), "");
							}
						}

						@Override
						public void onFinish() {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			if(callback!=null)
				callback.onResponseFail(new Throwable(), "");
		}
	}
	/**
	 * Sends the caller's request with the token, channel, version and apptype "6" appended to the
	 * URL.
	 */
	private static void sendEncryptedRequest(final Context context,final String url,final String params,final String key,final String token,final boolean encrypt,final int retryCount,final ResponseCallback callback){
		try {
			String fullUrl = "";
			// The separator depends on whether the URL already has a query. For example, "/list"
			// becomes "/list?token=T&channel=C&appversion=V&apptype=6", and "/list?a=1" becomes
			// "/list?a=1&token=T&...".
			if (url.indexOf("?") != -1) {
				fullUrl=url + "&token=" + token + "&channel=" + ChannelUtil.getChannel(context.getApplicationContext()) + "&appversion=" + AppUtils.getVersionName(context.getApplicationContext())+"&apptype=6";
			}else{
				fullUrl=url + "?token=" + token + "&channel=" + ChannelUtil.getChannel(context.getApplicationContext()) + "&appversion=" + AppUtils.getVersionName(context.getApplicationContext())+"&apptype=6";
			}
			// The params are encrypted with the same 16-character split of the key. The body is
			// that encrypted text when encrypt is true, and the raw params otherwise.
			String content = CryptoUtil.encryptAndEncodeUrl(key.substring(0, 16), key.substring(16), params);
			StringEntity jsonParam = encrypt ? new StringEntity(content,HTTP.UTF_8) : new StringEntity(params,HTTP.UTF_8);
			CookieSpecFactory csf = new CookieSpecFactory() {
				public CookieSpec newInstance(HttpParams params) {
					return new BrowserCompatSpec() {
						@Override
						public void validate(Cookie cookie,
								CookieOrigin origin)
								throws MalformedCookieException {
							// browser-compatible validation: a cookie must match the host and path that set it
							super.validate(cookie, origin);
						}
					};
				}
			};
			client.getHttpClient().getCookieSpecs().register("comics", csf);
			client.getHttpClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, "comics");

			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					context.getApplicationContext());
			client.setCookieStore(myCookieStore);
			// The content type is passed as null here, unlike the JSON posts.
			client.postEntity(context.getApplicationContext(), fullUrl, jsonParam, null, new ResponseCallback() {

				@Override
				public void onResponseFail(Throwable throwable, String error) {
					if(callback!=null)
						callback.onResponseFail(throwable, error);
				}

				@Override
				public void onResponseSuc(String response) {
					if(!TextUtils.isEmpty(response))
					{
						String code = JsonUtils2.getJsonField(response, "code");
						// With encryption on, the decrypted response is wrapped as
						// {"code_msg":"","code":"200","info":<decrypted>}. Callers therefore read
						// the same fields as the server uses. Without encryption the response is
						// passed through unchanged.
						if("200".equals(code)){
							if(encrypt){
								String result = CryptoUtil.decryptResponse(response, context.getApplicationContext());
								JSONObject jsonObj = new JSONObject();
								try {
									jsonObj.put("code_msg",  "");
									jsonObj.put("code", "200");
									jsonObj.put("info", result);
									if(callback!=null)
										callback.onResponseSuc(jsonObj.toString());
								} catch (Exception e) {
									onResponseFail(e, response);	
								}
							}else{
								if(callback!=null)
									callback.onResponseSuc(response);
							}
						}else{
							// Recovery starts from retryCount 1. A first "901" repeats the token
							// step at 2. A second "901" repeats it at 3. The next non-200 code
							// then fails, so at most two recoveries happen per call.
							if(retryCount < 3){
								// "901" keeps the AES key and only fetches a new token.
								if("901".equals(code)){
									requestWithKey(context, url, params, key, encrypt,retryCount+1,callback);
								}else if("902".equals(code)){
									// "902" goes back to fetching a new AES key, which then
									// fetches a new token.
									fetchAesKey(context, url, params, encrypt,retryCount+1,callback);
								}else{
									onResponseFail(new Throwable("fail"), response);
								}
							}else{
								callback.onResponseFail(new Exception(" try Again request Count >3 "), "");
							}

						}
					}else{
						// An empty body counts as failure, the same as in postRaw.
						onResponseFail(new Throwable("fail"), response);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if(callback!=null)
				callback.onResponseFail(new Exception(""), "");
		}
	}
	/**
	 *  add channel params and post url
	 * @param context
	 * @param url
	 * @param params
	 * @param callback
	 */
	public static void postWithChannel(Context context,String url,String params,final ResponseCallback callback){
		// Posts a JSON string as the body, with channel, version and apptype "6" appended to the
		// URL's query the same way as in sendEncryptedRequest. No token is added.
		String fullUrl="";
		try {
			if (url.indexOf("?") != -1) {
				fullUrl=url + "&channel=" + ChannelUtil.getChannel(context.getApplicationContext()) + "&appversion=" + AppUtils.getVersionName(context.getApplicationContext())+"&apptype=6";
			}else{
				fullUrl=url + "?channel=" + ChannelUtil.getChannel(context.getApplicationContext()) + "&appversion=" + AppUtils.getVersionName(context.getApplicationContext())+"&apptype=6";
			}
			StringEntity jsonParam = new StringEntity(params,HTTP.UTF_8);
			CookieSpecFactory csf = new CookieSpecFactory() {
				public CookieSpec newInstance(HttpParams params) {
					return new BrowserCompatSpec() {
						@Override
						public void validate(Cookie cookie,
								CookieOrigin origin)
								throws MalformedCookieException {
							// browser-compatible validation: a cookie must match the host and path that set it
							super.validate(cookie, origin);
						}
					};
				}
			};
			client.getHttpClient().getCookieSpecs().register("comics", csf);
			client.getHttpClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, "comics");

			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					context.getApplicationContext());
			client.setCookieStore(myCookieStore);
			client.postEntity(context.getApplicationContext(), fullUrl, jsonParam, "application/json", new ResponseCallback() {

				@Override
				public void onResponseFail(Throwable throwable, String error) {
					if(callback!=null)
						callback.onResponseFail(throwable, error);
				}

				@Override
				public void onResponseSuc(String response) {
					if(!TextUtils.isEmpty(response))
					{
						// Success here means the body's "rs" field equals "1". Any other value is
						// sent to onResponseFail along with the body.
						String code = JsonUtils2.getJsonField(response, "rs");
						if("1".equals(code)){
							if(callback!=null)
								callback.onResponseSuc(response);
						}else{
							onResponseFail(new Throwable("fail"), response);
						}
					}else{
						onResponseFail(new Throwable("fail"), response);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		if(callback!=null)
				callback.onResponseFail(new Exception(""), "");
		}
	}
	
	/**
	 * Appends channel, version and apptype to the URL and returns the result of UrlSigner.sign.
	 */
	public static String buildSignedUrl(Context context, String url) throws Exception
	{
		String fullUrl = null;
		try
		{
			// The query always starts with "?", so the url is expected to have no query of its
			// own.
			fullUrl = UrlSigner.sign(url + "?channel=" + ChannelUtil.getChannel(context) + "&appversion=" + AppUtils.getVersionName(context)+"&apptype=6");
		}
		catch (Exception uriEx)
		{
		}

		// If signing throws, the exception is swallowed and null is returned, so callers must
		// handle a null URL.
		return fullUrl;
	}
	/**
	 * get with token params
	 * @param context
	 * @param url
	 * @param params
	 * @param callback
	 */
	public static void getWithToken(Context context, String url,
			HashMap<String, String> params, final ResponseCallback callback) {
		// Like getWithParams, but the fixed keys differ: there is no "channelId" and "apptype" is
		// lowercase. It also adds a "token" query value.
		try {
			RequestParams requestParams = new RequestParams();
			requestParams.put("appVersionName", AppUtils.getVersionName(context));
			requestParams.put("apptype", "6");
			requestParams.put("channel", ChannelUtil.getChannel(context));
			requestParams.put("appversion", AppUtils.getVersionName(context));
			if (params != null && !params.isEmpty()) {
				for (String key : params.keySet()) {
					requestParams.put(key, params.get(key));
				}
			}

			CookieSpecFactory csf = new CookieSpecFactory() {
				public CookieSpec newInstance(HttpParams params) {
					return new BrowserCompatSpec() {
						@Override
						public void validate(Cookie cookie,
								CookieOrigin origin)
								throws MalformedCookieException {
							// browser-compatible validation: a cookie must match the host and path that set it
							super.validate(cookie, origin);
						}
					};
				}
			};
			// A missing token is sent as an empty "token" value rather than left out.
			String token = ClientInfo.getToken(context);
			if(token == null)
				token = "";
			requestParams.put("token", token);
			client.getHttpClient().getCookieSpecs().register("comics", csf);
			client.getHttpClient()
					.getParams()
					.setParameter(ClientPNames.COOKIE_POLICY, "comics");

			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					context);
			client.setCookieStore(myCookieStore);
			if (context != null) {
				client.get(context, url, requestParams, callback);
			} else {
				client.get(url, requestParams, callback);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null)
				callback.onResponseFail(e, "");
		}
	}
	
	/**
	 * post json to url, if response json field ok is true, response success 
	 * @param context
	 * @param url
	 * @param params
	 * @param callback
	 */
	public static void postJsonCheckOk(final Context context, final String url,
			JSONObject params, final int retryCount,final ResponseCallback callback) {
		// Posts raw JSON with a UTF-8 charset and an X-Device-Id header. No token flow or common
		// params are used.
		try {
			String paramStr = params == null ? null : params.toString();
			StringEntity content = new StringEntity(paramStr, HTTP.UTF_8);
			CookieSpecFactory csf = new CookieSpecFactory() {
				public CookieSpec newInstance(HttpParams params) {
					return new BrowserCompatSpec() {
						@Override
						public void validate(Cookie cookie,
								CookieOrigin origin)
								throws MalformedCookieException {
							// browser-compatible validation: a cookie must match the host and path that set it
							super.validate(cookie, origin);
						}
					};
				}
			};
			client.getHttpClient().getCookieSpecs().register("comics", csf);
			client.getHttpClient()
					.getParams()
					.setParameter(ClientPNames.COOKIE_POLICY, "comics");

			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					context.getApplicationContext());
			client.setCookieStore(myCookieStore);
			String deviceId = DeviceUtils.getDeviceId(context);
			// The header is added to the shared client, not to a single request object.
			client.addHeader("X-Device-Id", deviceId);
				client.postEntity(context.getApplicationContext(), url, content, "application/json; charset=utf-8",
						new ResponseCallback() {

							@Override
							public void onResponseFail(Throwable throwable,
									String error) {
								if (callback != null)
									callback.onResponseFail(throwable, error);
							}

							@Override
							public void onResponseSuc(String content) {
								if (!TextUtils.isEmpty(content)) {
									// Success requires the body's "ok" field to be the text
									// "true". A missing field, an empty body or any other value is
									// a failure.
									String code = JsonUtils2.getJsonField(content, "ok");
                                    if(!TextUtils.isEmpty(code)){
                                    	if(code.equals("true")){
        									if (callback != null)
        										callback.onResponseSuc(content);
                                    	}else{
                                    		// retryCount is not changed or re-sent here. It only
                                    		// decides whether the failure goes through the wrapper
                                    		// with the body or straight to the callback with the
                                    		// "Count >3" message.
                                    		if(retryCount < 3){
                                    			onResponseFail(new Throwable("fail"),
    											content);
                                    		}else{
    											callback.onResponseFail(new Exception(" try Again request Count >3 "), "");
                                    		}
                                    	}
                                    }else{
                                    	onResponseFail(new Throwable("fail"),
                                    			content);
                                    }
								} else {
									onResponseFail(new Throwable("fail"),
											content);
								}
							}
						});
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null)
				callback.onResponseFail(new Exception(""), "");
		}
	}
	
	/**
	 * post general http form request with params
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param callback
	 */
	public static void postForm(Context context, String url,
			HashMap<String, String> params, final ResponseCallback callback) {
		// Sends the caller's map as form parameters. No app defaults or token are added, but the
		// X-Device-Id header is set on the shared client.
		try {
			RequestParams requestParams = new RequestParams();
			if (params != null && !params.isEmpty()) {
				for (String key : params.keySet()) {
					requestParams.put(key, params.get(key));
				}
			}

			CookieSpecFactory csf = new CookieSpecFactory() {
				public CookieSpec newInstance(HttpParams params) {
					return new BrowserCompatSpec() {
						@Override
						public void validate(Cookie cookie,
								CookieOrigin origin)
								throws MalformedCookieException {
							// browser-compatible validation: a cookie must match the host and path that set it
							super.validate(cookie, origin);
						}
					};
				}
			};
			client.getHttpClient().getCookieSpecs().register("comics", csf);
			client.getHttpClient()
					.getParams()
					.setParameter(ClientPNames.COOKIE_POLICY, "comics");

			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					context);
			client.setCookieStore(myCookieStore);
			String deviceId = DeviceUtils.getDeviceId(context);
			client.addHeader("X-Device-Id", deviceId);
				// As in the GET methods, the context-aware post overload is used when a context is
				// given.
				if (context != null) {
					client.post(context, url, requestParams, callback);
				}else
					client.post(url, requestParams, callback);
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null)
				callback.onResponseFail(e, "");
		}
	}
}
