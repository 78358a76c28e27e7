/*
 * Collects an email, a password and its confirmation, checks them when the register button is
 * tapped, and posts a registration request whose reply is handled in handleResponse. validateInput
 * must run before submitRegister, because it fills the inherited account and password fields that
 * the request body reads. A successful reply stores the discussion count, login token and user id
 * in inherited fields, then passes the whole response to handleLoginResponse with true.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceInfo;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.view.EditTextWithDel;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends LoginBaseActivity implements View.OnClickListener {
	/**
	 * from String object to get the confirmed-password to register
	 **/
	private String passwordAgain;

	/** the basic postbox pattern **/
	private String emailPattern = "^[a-z0-9A-Z]+([._\\-]*[a-z0-9A-Z])*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

	/** the basic password pattern **/
	private String passwordPattern = "^[a-zA-Z0-9]{6,16}$";

	private EditTextWithDel emailInput;
	private EditTextWithDel passwordInput;
	private EditTextWithDel passwordAgainInput;
	private TextView registerButton;
	private String avatarUrl = "http://ww2.sinaimg.cn/small/79b026b7gw1f1ywsobwubj2084084jrm.jpg";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// The keyboard stays closed when the screen opens, and when it does appear the window
		// resizes rather than pans, so the inputs and the button are laid out above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initViews();
	}

	/**
	 * initialize the controls
	 */
	public void initViews() {
		
		emailInput = (EditTextWithDel) findViewById(R.id.edit_postbox);
		passwordInput = (EditTextWithDel) findViewById(R.id.edit_password);
		passwordAgainInput = (EditTextWithDel) findViewById(R.id.edit_password_again);
		registerButton = (TextView) findViewById(R.id.btn_register);
		registerButton.setOnClickListener(this);
		
	}

	/**
	 * validate the registration input
	 * 
	 * @return true: passed verification; false: not passed verification
	 */
	private boolean validateInput() {
		boolean passValidation = false;
		account = emailInput.getText().toString().trim();
		if (account.length() > 20 || account.length() < 6) {
			showMessage(
					"6-20 characters or numbers, please check it",0);
		} else {
			password = passwordInput.getText().toString().trim();
			// The password follows the same 6 to 20 rule on its trimmed text. It is read only when
			// the account passed, so a rejected account leaves password holding its earlier value.
			if (password.length() < 6 || password.length() > 20) {
				showMessage(
						"6-20 characters or numbers, please check it",0);
			} else {
				passwordAgain = passwordAgainInput.getText().toString().trim();
				// The confirmation is compared exactly, case included, against the trimmed
				// password. passValidation becomes true only when all three checks pass.
				if (!passwordAgain.equals(password)) {
					showToast(getString(R.string.twi_password_differ), 0);
				} else {
					passValidation = true;
				}
			}
		}
		return passValidation;
	}

	private void submitRegister() {
		if (CommonUtils.isNetworkAvailable(this)) {
			// extraParams is shared with the other requests of this activity, so it is cleared
			// first and none of its earlier entries remain.
			extraParams.clear();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("type", 1);
				jsonObject.put("email", account);
				jsonObject.put("lastlogindevicename", DeviceInfo.getDeviceName(this));
				jsonObject.put("lastloginsystemversion",	DeviceInfo.getSystemVersion(this));
				jsonObject.put("password", password);
				jsonObject.put("screen_name", account.split("@")[0]);
				jsonObject.put("profile_image_url", avatarUrl);
				jsonObject.put("cppromoteinforid", ChannelUtil.getPromoteId(this));
				// handleResponse here does not branch on the request code, so it treats any reply
				// it receives, including this one with code 16, as a registration result.
				postRequest(ApiConstants.BASE_URL+ ApiConstants.REGISTER, jsonObject.toString(), true,16);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showToast(getString(R.string.detail_net_error), 0);
		}
	}

	@Override
	protected void handleResponse(String response, int whichRequest) {
		super.handleResponse(response, whichRequest);
		// An empty or null body is reported as a temporary failure.
		if (TextUtils.isEmpty(response)) {
			showMessage("Please try again later.",0);
		} else {
			String errorCode, errorInfo;
			try {
				errorCode = CommonUtils.getJsonString(response, "code");
				// Code "200" means the account was registered, "820" means the email is already
				// taken, and any other code gets the generic retry message.
				if ("200".equals(errorCode)) {
					errorInfo = CommonUtils.getJsonString(response, "info");
					// With code 200 but an empty info object, no message is shown and
					// handleLoginResponse is not called.
					if (!CommonUtils.isEmpty(errorInfo)) {
						discussCount = CommonUtils.getJsonString(errorInfo, "discusscount");
						loginToken = CommonUtils.getJsonString(errorInfo, "logintoken");
						userId = CommonUtils.getJsonString(errorInfo, "id");
						showToast(getString(R.string.register_success), 0);
						handleLoginResponse(response, true);
					}
				} else if ("820".equals(errorCode)) {
					showMessage(getString(R.string.postbox_already_exist),0);
				} else {
					showMessage("Please try again later.",0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Back hides the keyboard before finishing, while the login link finishes without hiding
		// it. The register button sends only after validateInput returns true.
		switch (view.getId()) {
		case R.id.loginLayout:
			KeyboardUtils.hideKeyboard(passwordInput, this);
			break;
		case R.id.back:
			KeyboardUtils.hideKeyboard(passwordInput, this);
			finish();
			break;
		case R.id.login:
			finish();
			break;
		case R.id.btn_register:
			if (validateInput()) {
				submitRegister();
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than Back keep the default handling. Back closes the screen and returns true,
		// so the key is consumed here.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

}
