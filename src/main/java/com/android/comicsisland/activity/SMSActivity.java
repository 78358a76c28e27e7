/*
 * Asks for a phone number, checks it, and hands it on through EventBus as a PhoneNumberBean tagged
 * with PHONE_NUMBER_FLAG, then closes. No result is returned through the activity itself; a valid
 * number reaches only event subscribers.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.comicsisland.bean.PhoneNumberBean;
import com.android.comicsisland.utils.DeviceInfo;
import com.android.comicsisland.utils.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 用户输入手机号码
 */
public class SMSActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Lets subscribers tell this phone-number event apart from other PhoneNumberBean posts.
	 */
	public static final String PHONE_NUMBER_FLAG = "sms_input_phone_number";

	private TextView titleView;
	private TextView nextView;
	private EditText inputView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms);
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		nextView = (TextView) findViewById(R.id.next);
		inputView = (EditText) findViewById(R.id.input);
		titleView.setText(getString(R.string.sms_buy));
		nextView.setOnClickListener(this);
	}

	/**
	 * Returns the trimmed number, or an empty string after showing a toast when the input is empty
	 * or rejected by DeviceInfo.isMobileNumber.
	 */
	private String getValidatedPhone(){
		String ret = "";
		String phone = inputView.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			ToastUtil.showShort(SMSActivity.this, getString(R.string.mobile_not_null));
		}else{
			if (DeviceInfo.isMobileNumber(phone)) {
				ret = phone;
			}else{
				ToastUtil.showShort(SMSActivity.this, getString(R.string.input_right_mobile));
			}
		}
		return ret;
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.next:
			String phone = getValidatedPhone();
			// An empty result means validation already showed a toast, so the screen stays open.
			if(!TextUtils.isEmpty(phone)){
				PhoneNumberBean phoneBean = new PhoneNumberBean();
				phoneBean.flag = PHONE_NUMBER_FLAG;
				phoneBean.phoneNumber = phone;
				// The event is posted before finishing, so subscribers get the number as this
				// screen closes.
				EventBus.getDefault().post(phoneBean);
				finish();
			}
			break;
		}
	}
}
