/*
 * Loads the current user's role list and level from the server on background threads and keeps
 * them in static fields shared by all callers. checkUpgrade waits ten seconds, fetches, and opens
 * an upgrade dialog when the level differs from the one stored for this user in preferences.
 * refreshRoles fetches only when a user id exists and the network is up, then posts a login event.
 * Both go through requestUserInfo, whose signing path matches ComicApi's except that the token is
 * joined with '?'.
 */
package com.android.comicsisland.userfunction;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.UpGradeDialogActivity;
import com.android.comicsisland.bean.RoleBean;
import com.android.comicsisland.crypto.CryptoUtil;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.HttpClient2;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.client.auth.ClientInfo;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoleLevelSync {
	/**
	 * Background threads replace this list rather than update it, so readers see the previous list
	 * until a fetch finishes.
	 */
	public static List<RoleBean> roles = new ArrayList<RoleBean>();
	public static String level;
	public static boolean upgradeCheckEnabled = true;

	public static void checkUpgrade(final Context context) {
		// The context must be a BaseActivity, or this cast throws. When that feature is enabled,
		// the upgrade dialog is suppressed.
		upgradeCheckEnabled = !((BaseActivity) context).isFeatureEnabled("kqwbrw");
		new Thread(new Runnable() {
			public void run() {
				try {
					// Delays the fetch by ten seconds on the worker thread and leaves the caller
					// unblocked.
					Thread.sleep(10000);
					String response = requestUserInfo(context);
					String code = CommonUtils.getJsonString(response, "code");
					if ("200".equals(code)) {
						String info = CommonUtils.getJsonString(response, "info");
						if (!CommonUtils.isEmpty(info)) {
							String rolelist = CommonUtils.getJsonString(info, "rolelist");
							if (!CommonUtils.isEmpty(rolelist))
								roles = JsonUtils2.fromJson(rolelist, new TypeToken<ArrayList<RoleBean>>() {}.getType());
							level = CommonUtils.getJsonString(info, "level");
							// The stored level is keyed by user id and defaults to "1", so a
							// fetched level of "1" for a new user shows no dialog. The new level
							// is saved before the dialog opens, so the dialog appears once per
							// change.
							String remote_level = PrefsUtils.getString(context, "level_status", ApiUrls.CURRENT_USER.uid, "1");
							if (upgradeCheckEnabled && !remote_level.equals(level)) {
								PrefsUtils.putString(context, "level_status", ApiUrls.CURRENT_USER.uid, level);
								Intent intent = new Intent(context, UpGradeDialogActivity.class);
								intent.putExtra("level", level);
								context.startActivity(intent);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError error) {
				}
			}
		}).start();
	}

	public static void refreshRoles(final Context context) {
		if (!TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid) && NetworkSettingsUtils.isNetworkAvailable(context)) {
			new Thread(new Runnable() {
				public void run() {
					try {
						String response = requestUserInfo(context);
						String code = CommonUtils.getJsonString(response, "code");
						if ("200".equals(code)) {
							String info = CommonUtils.getJsonString(response, "info");
							if (!CommonUtils.isEmpty(info)) {
								String rolelist = CommonUtils.getJsonString(info, "rolelist");
								if (!CommonUtils.isEmpty(rolelist)) {
									roles = JsonUtils2.fromJson(rolelist, new TypeToken<ArrayList<RoleBean>>() {}.getType());
									EventBus.getDefault().post("login_success");
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Returns null if building or sending the request throws.
	 */
	public static String requestUserInfo(Context context) {
		String result = null;
		try {
			JSONObject params = new JSONObject();
			params.put("userid", ApiUrls.CURRENT_USER.uid);
			result = requestSigned(context, ApiUrls.API_BASE_URL + ApiUrls.EXP_INFO_PATH, params.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String requestSigned(Context context, String baseUrl, String json) throws Exception {
		String response = signRequest(context, baseUrl, json);
		String errorCode = JsonUtils2.getString(response, "code");
		// Uses the same single retry as ComicApi: a 901 reply refreshes the token, a 902 reply
		// refreshes the key, and the request is resent once.
		if ("901".equals(errorCode)) {
			ClientInfo.setToken(context, CryptoUtil.fetchEncryptedToken(context));
			response = signRequest(context, baseUrl, json);
		} else if ("902".equals(errorCode)) {
			ClientInfo.setAesKey(context, CryptoUtil.fetchAesKey(context));
			response = signRequest(context, baseUrl, json);
		}

		String plainResponse = CryptoUtil.decryptResponse(response, context);
		return CryptoUtil.buildSuccessJson(plainResponse);
	}

	private static String signRequest(Context context, String baseUrl, String json) throws Exception {
		String aesKey = ClientInfo.getAesKey(context);
		if (TextUtils.isEmpty(aesKey)) {
			aesKey = CryptoUtil.fetchAesKey(context);
		}
		String token = ClientInfo.getToken(context);
		if (TextUtils.isEmpty(token)) {
			token = CryptoUtil.fetchEncryptedToken(context);
		}

		String encKey = aesKey.substring(0, 16);
		String encIv = aesKey.substring(16);
		String encrypted = CryptoUtil.encryptAndEncodeUrl(encKey, encIv, json);

		// The token is joined with '?', so the base URL must not already carry a query string.
		String fullUrl = baseUrl + "?token=" + token;
		return HttpClient2.post(fullUrl, encrypted);
	}

}
