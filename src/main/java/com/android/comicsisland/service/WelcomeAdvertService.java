/*
 * Fetches the launch-screen advert on each start, stores its "info" part under welcomeAdInfo in
 * the welcomeadinfo preferences, then stops the service. With no network it returns at once
 * without stopping.
 */
package com.android.comicsisland.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.comicsisland.w.ApiClient;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;

import java.util.HashMap;

/**
 * 启动页广告请求接口
 */
public class WelcomeAdvertService extends Service {
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		requestAdvert();
		return super.onStartCommand(intent, flags, startId);
	}

	//请求启动页广告
	private void requestAdvert() {
		//无网络访问不处理
		if(!CommonUtils.isNetworkAvailable(getApplicationContext())) return;

		HashMap<String, String> headParams = new HashMap<>();
		headParams.clear();
		// Fixed request values, passed to getWithParams as a map of strings.
		headParams.put("adgroupid", "159");
		headParams.put("platformtype", "1");
		headParams.put("maxtargetmethod", "99");

		ApiClient.getWithParams(this, ApiConstants.API_BASE_URL + ApiConstants.GET_PROAD_PATH, headParams,
				new ResponseCallback() {
					@Override
					public void onResponseSuc(String response) {
						// saveAdvert stops the service whether or not anything was saved.
						saveAdvert(response);
					}

					@Override
					public void onResponseFail(Throwable error, String errorString) {
						WelcomeAdvertService.this.stopSelf();
					}
				});
	}

	//保存启动页广告
	public void saveAdvert(String msg){
		String info = CommonUtils.extractInfo(msg, "info");
		if (!TextUtils.isEmpty(info)) {
			// An empty info leaves the previously saved advert in place.
			SharedPreferences.Editor mEditor = getSharedPreferences("welcomeadinfo", MODE_PRIVATE).edit();
			mEditor.putString("welcomeAdInfo", info);
			// commit writes synchronously on the calling thread and returns whether it succeeded;
			// that result is not checked here.
			mEditor.commit();
		}

		WelcomeAdvertService.this.stopSelf();
	}

	//如需开启服务,执行此方法
	public static void start(Activity activity) {
		// A startService failure is printed rather than thrown to the caller.
		try {
			Intent it = new Intent(activity, WelcomeAdvertService.class);
			activity.startService(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
