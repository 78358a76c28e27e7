/*
 * Provides a base activity for logging in with an account and password. doLogin sends the account,
 * the password, the channel and the device details through RequestApi, and a successful reply goes
 * to handleLoginResponse. That method reads the "info" object, saves the token, the rotateArgs
 * value, the mobile number and the password-set flag as preferences, posts an EventBus event that
 * matches loginFrom, and passes info to LoginManager2. Once LoginManager2 reports that it has
 * synced, the activity returns RESULT_OK and finishes. Subclasses must set account and password
 * before calling doLogin.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceInfo;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;

import de.greenrobot.event.EventBus;

public class LoginBaseActivity extends BaseActivity {
	
	/**
	 * Stays empty unless a subclass sets it, and while it is empty no EventBus event is posted
	 * after login.
	 */
	protected String loginFrom = "";
	protected DatabaseOperator userStore;
	protected String userId;
	protected String discussCount;
	protected String password;
	protected String loginToken = "";
	protected String account;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_login);
        userStore = DatabaseOperator.getInstance(this);
        // The database is opened here so it is ready when handleLoginResponse passes it to
        // LoginManager2.
        userStore.open();
	}
	
	/**
	 * Passing true for falg suppresses the success toast in onSynced. Everything else in the flow
	 * stays the same.
	 */
	protected void doLogin(final boolean falg){
		showLoadingDialog();
        // Without a network the request is never sent: the dialog closes and the error string is
        // shown at once.
        if(CommonUtils.isNetworkAvailable(this)){
        	RequestApi.registerAccount(this,"1",account,"",password,"","",ChannelUtil.getCpsId(this), DeviceInfo.getModel(this),DeviceInfo.getOsVersion(this), new ResponseCallback() {
				@Override
				public void onResponseSuc(String result) {
					dismissLoadingDialog();
					handleLoginResponse(result,falg);
				}

				@Override
				public void onResponseFail(Throwable error, String content) {
					// The code is read from the failure body. For example, "822" gives the
					// wrong-password toast, "824" gives the authentication toast, and any other
					// code or a missing code gives the generic toast.
					String retcode = CommonUtils.getJsonString(content, "code");
	               	if ("822".equals(retcode)) {
	               		showToast("Wrong account or password", Toast.LENGTH_SHORT);
	               	} else if ("824".equals(retcode)) {
	               		showToast("Authentication error", Toast.LENGTH_SHORT);
	               	} else {
	               		showToast("Please try again later.", Toast.LENGTH_SHORT);
	               	}
	               	dismissLoadingDialog();
				}
			});
        }else{
			dismissLoadingDialog();
			showMessage(getString(R.string.detail_net_error));
        }		
	}	
	
	protected void handleLoginResponse(String result,final boolean falg) {
		// An empty result or an empty info object does nothing. The dialog is already dismissed,
		// so the user stays on the login screen with no message.
		if(!TextUtils.isEmpty(result)){
       		try {
       			String info = CommonUtils.getJsonString(result, "info");
       			if(!CommonUtils.isEmptyString(info)){
       				loginToken = CommonUtils.getJsonString(info, "logintoken");
       				discussCount = CommonUtils.getJsonString(info, "discusscount");
       				userId = CommonUtils.getJsonString(info, "uid");
       				putStringPref("logintoken", loginToken);
       				// The screenname is read from ApiUrls.CURRENT_USER before handleLogin runs
       				// further down.
       				putStringPref("rotateArgs","userid="+userId+"&screenname="+ApiUrls.CURRENT_USER.screenname);
       				putStringPref("mobile", CommonUtils.getJsonString(info,"mobile"));
        			putStringPref("isPasswordSet", CommonUtils.getJsonString(info,"isPasswordSet"));
        			
       				// At most one of these two posts fires, because loginFrom can equal only one
       				// of the strings.
       				if ("vipchangelogin".equals(loginFrom)) EventBus.getDefault().post("vipchangelogin");
       				if ("checklogin".equals(loginFrom)) EventBus.getDefault().post("checklogin");
       				LoginManager2 loginManager = new LoginManager2(this, userStore, new LoginManager2.SyncCallback() {
						@Override
						public void onSynced() {							
							if(!falg)
								ToastUtil.showShort(LoginBaseActivity.this, getResources().getString(R.string.login_success));
							final Handler  handler = new Handler();
							Runnable loginRunnable = new Runnable() {
								@Override
								public void run() {
									// A webUrl extra from the launching intent is echoed back in
									// the result; otherwise an empty intent is returned.
									if (TextUtils.isEmpty(getIntent().getStringExtra("webUrl"))) {
										setResult(RESULT_OK, new Intent());
									} else {
										setResult(RESULT_OK, new Intent().putExtra("webUrl", getIntent().getStringExtra("webUrl")));
									}
									finish();
								}
							};
							// The result is set and the activity finishes 500 ms after onSynced
							// runs.
							handler.postDelayed(loginRunnable, 500);							
						}
					});
       				loginManager.handleLogin(info,account);
       			}
       		} catch (Exception e) { 
       			e.printStackTrace();  
       		}
       	}
	}
}
