/*
 * Reads every stored click record and sends them in one JSON post with the channel, device
 * identifier and user id. Once the server accepts the post, the local table is cleared. The
 * service stops after the clear or after a failed post.
 */
package com.android.comicsisland.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.comicsisland.w.ApiClient;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户点击事件上报接口
 */
public class UploadDataService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		uploadClickLogs();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 读取本地点击事件并上报
	 */
	private void uploadClickLogs() {
		Cursor cursor = null;
		DatabaseOperator databaseOperator = DatabaseOperator.getInstance(getApplicationContext());
		// Opened before the network check, so the database is opened even when nothing is sent.
		databaseOperator.open();
		
		if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
			JSONObject jsonParam = new JSONObject();
			try {
				jsonParam.put("systemid", 1);// 平台类型1
				jsonParam.put("channel", ChannelUtil.getChannel(getApplicationContext()));// 渠道
				// The identifier is the device id and MAC address joined with no separator.
				jsonParam.put("imeimac", DeviceInfo.getDeviceId3(getApplicationContext()) + DeviceInfo.getMacAddress3(UploadDataService.this));// 标识
				// userid is included only when a user id is set.
				if(!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)){
					jsonParam.put("userid", ApiConstants.CURRENT_USER.uid);// 用户ID
				}
				
                JSONArray jsonLogArrary = new JSONArray();
                // Each CLICKS_INFO row becomes one log entry, with its TARGETID, TYPE and CLICKS
                // columns read as strings.
                cursor = databaseOperator.rawQuery("SELECT * FROM CLICKS_INFO", null);
                while (cursor.moveToNext()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("tagid", cursor.getString(cursor.getColumnIndex("TARGETID")));
                    jsonObject.put("tagtype", cursor.getString(cursor.getColumnIndex("TYPE")));
                    jsonObject.put("clicknum", cursor.getString(cursor.getColumnIndex("CLICKS")));
                    jsonLogArrary.put(jsonObject);
                }
                // An empty table returns before posting. The finally block still closes the
                // cursor, but stopSelf is not called on this path.
                if(jsonLogArrary.length()==0){
                	return;
                }
                jsonParam.put("logs", jsonLogArrary);
				// Sends the serialized string, unlike the JSON-object posts in the other services.
				ApiClient.postPlainString(getApplicationContext(),
						ApiConstants.API_BASE_URL + ApiConstants.CUSTOMER_CLICK_LOG_PATH,
						jsonParam.toString(), new ResponseCallback() {
							@Override
							public void onResponseSuc(String response) {
								clearUploadedLogs();
							}

							@Override
							public void onResponseFail(Throwable error, String errorString) {
								// On failure the rows stay in the table, so a later start sends
								// them again.
								UploadDataService.this.stopSelf();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs after postPlainString returns and also when building the logs throws.
				if (cursor != null) {
		            cursor.close();
		        }
		    }
		}
	}
	
	/**
	 * 清空点击事件数据库
	 */
	public void clearUploadedLogs(){
		DatabaseOperator databaseOperator = DatabaseOperator.getInstance(getApplicationContext());
		databaseOperator.open();
		// Reached only from the success callback; the service stops right after.
		databaseOperator.clearClicks();
		UploadDataService.this.stopSelf();
	}
}
