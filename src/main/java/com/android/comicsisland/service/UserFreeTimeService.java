/*
 * Looks up a user's record on the server by id and copies its newusertime into the shared
 * current-user object. start passes the id as the DATA extra, and the service stops itself after
 * either callback.
 */
package com.android.comicsisland.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.comicsisland.bean.UserInfoBean;
import com.android.comicsisland.w.ApiClient;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;

import org.json.JSONObject;

/**
 * 用户免费时间请求接口
 */
public class UserFreeTimeService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a sticky restart, sends no request.
		if (intent != null) {
			fetchFreeTime(intent.getStringExtra("DATA"));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * An empty id or no network skips the request, and stopSelf is then not called.
	 */
	public void fetchFreeTime(String userId) {
		// 获取免费时间
		if (!TextUtils.isEmpty(userId) && CommonUtils.isNetworkAvailable(this)) {
			JSONObject jsonParam = new JSONObject();
			try {
				jsonParam.put("id", userId);
				ApiClient.postEncryptedJson(getApplicationContext(),
						ApiConstants.API_BASE_URL + ApiConstants.USER_INFO_PATH,
						jsonParam, new ResponseCallback() {
							@Override
							public void onResponseSuc(String response) {
								saveFreeTime(response);
								UserFreeTimeService.this.stopSelf();
							}

							@Override
							public void onResponseFail(Throwable error, String errorString) {
								UserFreeTimeService.this.stopSelf();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void saveFreeTime(String response) {
		if (!TextUtils.isEmpty(response)) {
			// Only the "info" part of the response is parsed into a UserInfoBean.
			String info = CommonUtils.extractInfo(response, "info");
			if (!TextUtils.isEmpty(info)) {
				try {
					UserInfoBean userinfoBean = JsonUtils2.fromJson(info, UserInfoBean.class);
					if (userinfoBean != null) {
						// Only newusertime is copied; other fields of ApiConstants.CURRENT_USER
						// keep their values. A parse error is printed and leaves the field
						// unchanged.
						ApiConstants.CURRENT_USER.newusertime = userinfoBean.newusertime;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Puts the user id under the DATA key that onStartCommand reads.
	 */
	public static void start(Activity activity, String id){
		Intent it = new Intent(activity, UserFreeTimeService.class);
		it.putExtra("DATA", id);
		activity.startService(it);
	}
	
}
