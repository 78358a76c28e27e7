/*
 * Shows the signed-in user's profile from ApiUrls.CURRENT_USER and performs logout. onResume fills
 * the views each time the screen returns. A confirm dialog opens from the logout button, or at
 * once when the activity starts with the boolean extra "logout". Confirming picks a request by
 * islogintype: "1" sends the third-party account fields with request tag 17, "2" sends the email
 * and device details with tag 163, and any other value sends nothing. onRequestResult routes each
 * reply by its tag. On success, both handlers clear the user, the rotateArgs preference and the
 * USER table, finish, show a toast and post "logout_success"; the tag 17 handler also reopens
 * TabSelectActivity.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.User;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceInfo;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.view.CommonDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息页，处理退出登录
 */
public class LogoutActivity extends BaseActivity implements View.OnClickListener {
	private Button backButton;
	private TextView editButton;
	private ImageView avatarView;
	private TextView nicknameView;
	private TextView sexView;
	private TextView birthView;
	private TextView countryView;
	private TextView signatureView;
	private ImageView qqIcon;
	private ImageView weixinIcon;
	private ImageView weiboIcon;
	/**
	 * Opened in onCreate; its USER table is cleared when logout succeeds.
	 */
	private DatabaseOperator dbOper;
	private DisplayImageOptions options;
	private TextView useridView;
	private Dialog logoutDialog ;

	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logout);
        dbOper = DatabaseOperator.getInstance(this);
		dbOper.open();
		// Avatars use log_icon_normal as the placeholder and decode as RGB_565 with exact scaling.
		options = new ImageOptionsBuilder().buildOptionsWithScaleType(R.drawable.log_icon_normal, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		initViews();
		bindListeners();
		// The "logout" extra lets a caller open this screen straight into the confirm dialog.
		if (getIntent().getBooleanExtra("logout", false)) {
			showLogoutDialog();
		}
	}

	private void initViews(){
		backButton = (Button) findViewById(R.id.bt_back);
		editButton = (TextView) findViewById(R.id.tv_edit);
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		nicknameView = (TextView) findViewById(R.id.tv_nickname);
		sexView = (TextView) findViewById(R.id.tv_sex);
		birthView = (TextView) findViewById(R.id.tv_birth);
		countryView = (TextView) findViewById(R.id.tv_country);
		signatureView = (TextView) findViewById(R.id.tv_signatures);
		qqIcon = (ImageView) findViewById(R.id.iv_qq);
		weixinIcon = (ImageView) findViewById(R.id.iv_weixin);
		weiboIcon = (ImageView) findViewById(R.id.iv_weibo);
		useridView = (TextView) findViewById(R.id.userid);
	}

	private void bindListeners(){
		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		findViewById(R.id.bt_logout).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		final String userid = ApiUrls.CURRENT_USER.uid;
		// With an empty uid every view keeps its layout default.
		if(!TextUtils.isEmpty(userid)){
			useridView.setText(userid);
			imageLoader.displayImage(ApiUrls.CURRENT_USER.profileimageurl, avatarView, options, null);
			nicknameView.setText(ApiUrls.CURRENT_USER.screenname);
			// A gender of "1" maps to gender_boy and "2" to gender_girl; any other value,
			// including null, shows gender_gay.
			sexView.setText("1".equals(ApiUrls.CURRENT_USER.gender)?getString(R.string.gender_boy):"2".equals(ApiUrls.CURRENT_USER.gender)?getString(R.string.gender_girl):getString(R.string.gender_gay));
			// The literal string "null" is treated like an empty value, so it is never displayed.
			birthView.setText(TextUtils.isEmpty(ApiUrls.CURRENT_USER.birthday)|| "null".equals(ApiUrls.CURRENT_USER.birthday)?"":ApiUrls.CURRENT_USER.birthday);
			countryView.setText(TextUtils.isEmpty(ApiUrls.CURRENT_USER.fromarea)|| "null".equals(ApiUrls.CURRENT_USER.fromarea)?"":ApiUrls.CURRENT_USER.fromarea);
			signatureView.setText(TextUtils.isEmpty(ApiUrls.CURRENT_USER.signatures)|| "null".equals(ApiUrls.CURRENT_USER.signatures)?"":ApiUrls.CURRENT_USER.signatures);
			// A platform of "1" lights the QQ icon, "3" WeChat and "2" Weibo. Any other value
			// leaves all three icons unchanged.
			if("1".equals(ApiUrls.CURRENT_USER.platform)){
				qqIcon.setBackgroundResource(R.drawable.binding_qq);
			}else if("3".equals(ApiUrls.CURRENT_USER.platform)){
				weixinIcon.setBackgroundResource(R.drawable.binding_weixin);
			}else if("2".equals(ApiUrls.CURRENT_USER.platform)){
				weiboIcon.setBackgroundResource(R.drawable.binding_weibo);
			}
		}
	}
	
	
	private void logoutOtherPlatform(User userInfo){
		if(CommonUtils.isNetworkAvailable(this)){
			// Clears the inherited extraParams before building this request.
			extraParams.clear();
			JSONObject object = new JSONObject();
			try {
				object.put("islogout", "0");
				object.put("uid", userInfo.otherUid);
				object.put("platformunionid", userInfo.otherUnionid);
				object.put("screen_name", userInfo.screenname);
				object.put("profile_image_url", userInfo.profileimageurl);
				object.put("gender", userInfo.gender);
				object.put("access_token", userInfo.accesstoken);
				object.put("platform", userInfo.platform);
				object.put("lastlogindevicename", userInfo.lastlogindevicename);
				object.put("lastloginsystemversion", userInfo.lastloginsystemversion);
				object.put("logininfo", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// Tag 17 makes onRequestResult send the reply to handleLogoutInfo.
				requestWithUserToken(ApiUrls.API_BASE_URL + ApiUrls.USER_LOGIN_PATH, object.toString(), true, 17);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			showMessage(getString(R.string.detail_net_error));
		}
	}
	
	private void logoutByEmail(User userInfo){
		if(CommonUtils.isNetworkAvailable(this)){
			extraParams.clear();
			JSONObject object = new JSONObject();
			try {
				object.put("type", 3);
				object.put("email", ApiUrls.CURRENT_USER.postbox);
				object.put("lastlogindevicename", DeviceInfo.getModel(this));
				object.put("lastloginsystemversion", DeviceInfo.getOsVersion(this));
				// The request sits inside the try block, so a JSONException while building the
				// body means nothing is sent. Tag 163 routes the reply to handleLogoutCode.
				requestWithUserToken(ApiUrls.API_BASE_URL + ApiUrls.USER_LOGIN_V2_PATH, object.toString(), true, 163);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			showMessage(getString(R.string.detail_net_error));
		}
	}
	
	
	
	@Override
	protected void onRequestResult(final String result, int typeTag) {
		// The base class handles the result first; tags other than 17 and 163 are ignored here.
		super.onRequestResult(result, typeTag);
		if(17 == typeTag){
			handleLogoutInfo(result);
		}else if(163 == typeTag){
			handleLogoutCode(result);
		}
	}
	
	private void handleLogoutInfo(final String result){
		String info = JsonUtils2.getJsonValue(result,"info");
		// Success is judged by a non-empty uid inside info, not by a code. Without one, nothing
		// happens and no message is shown.
		if(!CommonUtils.isEmptyString(CommonUtils.getJsonString(info, "uid"))) {
			ApiUrls.CURRENT_USER.cleanUser();
			putStringPref("rotateArgs",null);
			dbOper.clearTable("USER");
			ApiUrls.CURRENT_USER.cleanUser();
			// finish only schedules the close, so the toast, the event and the startActivity below
			// still run.
			finish();
			showCenterToast(getString(R.string.exit_success));
			EventBus.getDefault().post("logout_success");
			startActivity(new Intent(LogoutActivity.this, TabSelectActivity.class));
			// The tab is chosen through a static call on TabSelectActivity after it has been
			// started.
			TabSelectActivity.selectTab(TabSelectActivity.mineTag);
		}
	}
	
	private void handleLogoutCode(final String result){
		String code = JsonUtils2.getJsonValue(result,"code");
		// Only a code of "200" counts as success. Any other code, or a missing one, leaves the
		// user signed in with no message.
		if("200".equals(code)){// 退出成功
			ApiUrls.CURRENT_USER.cleanUser();
			putStringPref("rotateArgs",null);
			dbOper.clearTable("USER");
			finish();
			showCenterToast(getString(R.string.exit_success));
			EventBus.getDefault().post("logout_success");
		}
	}
	
	public void isNightModeSupported(final String result) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_back:
				finish();
				break;
			case R.id.tv_edit:
				startActivity(new Intent(this,UserInfoEditActivity.class));
				break;
			case R.id.bt_logout:
				showLogoutDialog();
				break;
			default:
				break;
		}
	}

	/**
	 * 显示退出登录的dialog
	 */
	private void showLogoutDialog(){
		logoutDialog = new CommonDialog(LogoutActivity.this, getString(R.string.discuss_login_out_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the request is built. For a login type that matches
				// neither branch, confirming only closes it.
				logoutDialog.dismiss();
				// TextUtils.equals also accepts a null islogintype, which simply matches neither
				// branch.
				if (TextUtils.equals("1", ApiUrls.CURRENT_USER.islogintype)) {
					logoutOtherPlatform(ApiUrls.CURRENT_USER);
				} else if(TextUtils.equals("2", ApiUrls.CURRENT_USER.islogintype)) {//email
					logoutByEmail(ApiUrls.CURRENT_USER);
				}
			}
		});
		logoutDialog.show();
	}
}
