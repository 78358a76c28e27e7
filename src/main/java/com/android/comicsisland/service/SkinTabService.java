/*
 * Fetches skin and tab configuration once per start, hands it to SkinManager, then stops the
 * service. The request carries the channel, a fixed type and platform, and the app version.
 * Success and failure both go through handleSkinTabResponse, the only place the service stops.
 */
package com.android.comicsisland.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.comicsisland.w.ApiClient;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.SkinManager;

import org.json.JSONObject;

public class SkinTabService extends Service {
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		requestSkinTabInfo();
		return super.onStartCommand(intent, flags, startId);
	}

	// 请求皮肤及TAB注入
	public void requestSkinTabInfo() {
		// Without a network, no request is made and stopSelf is not reached.
		if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
			try {
				JSONObject jsonParam = new JSONObject();
				jsonParam.put("channel", ChannelUtil.getChannel(getApplicationContext()));// 渠道
				jsonParam.put("type", 17);// 操作参数
				jsonParam.put("apptype", 6);// 平台类型6
				jsonParam.put("appversion", AppUtils.getVersionName(getApplicationContext()));// 版本号
				ApiClient.postEncryptedJson(getApplicationContext(), ApiConstants.API_BASE_URL + ApiConstants.GET_CONFIG_PATH,
						jsonParam, new ResponseCallback() {
							@Override
							public void onResponseSuc(String response) {
								handleSkinTabResponse(response);
							}

							@Override
							public void onResponseFail(Throwable error, String errorString) {
								// Passing null makes handleSkinTabResponse skip the config but
								// still stop the service.
								handleSkinTabResponse(null);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 处理及存储皮肤TAB注入信息
	public void handleSkinTabResponse(String response) {
		if (!TextUtils.isEmpty(response)) {
			// Only the value extracted under "info" is given to SkinManager.
			String info = CommonUtils.extractInfo(response, "info");
			SkinManager.applySkinConfig(getApplicationContext(),info);
		}
		
		// Reached on success, on failure and on an empty response alike.
		SkinTabService.this.stopSelf();
	}

	// 如需开启服务,执行此方法
	public static void start(Activity activity) {
		// A null activity is ignored, and a startService failure is printed rather than thrown.
		if (activity != null) {
			try {
				Intent intent = new Intent(activity, SkinTabService.class);
				activity.startService(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
