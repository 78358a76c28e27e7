/*
 * Shows a web payment page, then polls the server until the order is reported paid or five minutes
 * pass. onCreate reads the pay URL, parameters and order number from the launching intent and
 * calls getClicksInfo, which fetches a JSON reply. isNightModeSupported then loads the page URL
 * from that reply into a WebView and schedules the first poll. Each handler message calls
 * queryPayResult, whose request outcome reaches handlePayResult, which either finishes the
 * activity or schedules the next message; onDestroy ends the loop by clearing the handler.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.comicsisland.bean.OkMsg;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.HttpClient2;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.MultiStateView;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class RdoPayWebActivity extends BaseActivity implements View.OnClickListener{

	private static final String LOG_TAG = RdoPayWebActivity.class.getSimpleName();
	
	private static final int MSG_POLL_PAY = 1;
	
	private long startTime;
	/**
	 * Polling limit in milliseconds, counted from startTime: 300000 ms is five minutes.
	 */
	private long timeoutMillis = 300000;
	
	private WebView webView;
	private ImageView backButton;
	private MultiStateView stateView;
	
	private String payUrl;
	private String payParams;
	private String orderNo;
	private String userId;
	private String payType;
	
	// Each message triggers one query of the order's payment status
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			queryPayResult(orderNo);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rdo_pay_web);
		
		Intent intent = getIntent();
		if(intent != null) {
			payUrl = intent.getStringExtra("TAG");
			payParams = intent.getStringExtra("DATA");
			orderNo = intent.getStringExtra("orderNo");
			payType = intent.getStringExtra("payType");
			userId = ApiUrls.CURRENT_USER.uid;
			// Without both the URL and its parameters there is nothing to request, so the activity
			// closes before any view is set up.
			if(TextUtils.isEmpty(payUrl) || TextUtils.isEmpty(payParams)) {
				finish();
				return;
			}
		}
		
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		LogUtils2.debug(LOG_TAG, "url="+payUrl+"\nparams="+payParams+"\norderNo="+orderNo);
		stateView = (MultiStateView) findViewById(R.id.rdoPay_stateview);
		try {
			getClicksInfo();
		} catch (Exception e) {
			finish();
		}
	}
	
	/**
	 * Sends payUrl and payParams joined by '?' as a GET request. The reply is handed to the UI
	 * thread before any view is touched.
	 */
	public void getClicksInfo() throws Exception{
		stateView.setViewState(MultiStateView.ViewState.LOADING);
		HttpClient2.get(payUrl+"?"+payParams, new HttpClient2.HttpCallback() {
			@Override
			public void onResponse(final String response) {
				Log.i(LOG_TAG,response);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isNightModeSupported(response);
					}
				});
			}
		});
	}
	
	/**
	 * Parses the reply as OkMsg, and only an ok reply has its message text loaded as the page URL.
	 * The first poll is queued 7000 ms ahead and startTime is recorded here, so the timeout clock
	 * starts when the page is shown, not when the activity opens.
	 */
	public void isNightModeSupported(String response) {
		OkMsg okMsg = JsonUtils.fromJson(response,OkMsg.class);
		stateView.setViewState(MultiStateView.ViewState.CONTENT);
		if(okMsg != null) {
			if(okMsg.isOk()) {
				if (handler != null) {
					handler.sendEmptyMessageDelayed(MSG_POLL_PAY, 7000);
				}
				startTime = System.currentTimeMillis();
				LogUtils2.debug(LOG_TAG, "web_url="+okMsg.getMsg());
				try {
					RelativeLayout webLayout=(RelativeLayout) findViewById(R.id.raoPay_webViewContainer);
			        // The WebView is built in code with the application context and added to the
			        // container, which is why releaseWebView must later detach and destroy it.
			        webView=new WebView(getApplicationContext());
			        webView.getSettings().setJavaScriptEnabled(true);
			        webView.getSettings().setDatabaseEnabled(true);
			        webView.setWebChromeClient(new WebChromeClient());
			        webView.setWebViewClient(new WebViewClient());
			        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			        webLayout.addView(webView);
			        webView.loadUrl(okMsg.getMsg());
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Switches to the error state and routes its retry and settings buttons to onClick.
	 */
	public void showNetError() {
		stateView.setViewState(MultiStateView.ViewState.ERROR);
		View repeatNet = stateView.findViewById(R.id.netError_repeat);
		if (repeatNet != null) {
			repeatNet.setOnClickListener(this);
		}
		View toSetting = stateView.findViewById(R.id.netError_toSetting);
		if (toSetting != null) {
			toSetting.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.netError_repeat:
			try {
				// Retry repeats the whole fetch, including the loading state and, on success, a
				// new page and poll.
				getClicksInfo();
			} catch (Exception e) {
			}
			break;
		case R.id.netError_toSetting:
			NetworkSettingsUtils.openSettings(this);
			break;
		}
	}
	
	private void queryPayResult(String orderno) {
		// With no network no request is sent; the poll counts as not paid, so it retries or times out.
		if(CommonUtils.isNetworkAvailable(this)){
			if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(orderno)) {
				JSONObject job = new JSONObject();
				try {
					job.put("userid", Integer.parseInt(userId.trim()));
					job.put("orderid", Integer.parseInt(orderno));
					LogUtils2.info(LOG_TAG, "查询服务器用户订单是否支付完成  \n" +
							"orderid="+orderno+"\nuserid="+userId);
					postRequest(ApiUrls.USER_DEPOSIT_ORDER_URL, job.toString(), false, MSG_POLL_PAY);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			handlePayResult(null);
		}
	}
	
	@Override
	protected void onRequestFailed(Throwable error, String content,int id,String tipMsg) {
		super.onRequestFailed(error, content,id, tipMsg);
		// A failed request is passed on with its response content, so it counts as unpaid and the
		// loop retries until the timeout.
		handlePayResult(content);
	}
	
	@Override
	protected void onRequestSuccess(String result,int id) {
		super.onRequestSuccess(result,id);
		handlePayResult(result);
	}
	
	// Finishes on success or timeout, otherwise schedules another status query
	private void handlePayResult(String result) {
		boolean isPaySuc = false;
		String tip = null;
		try {
			String code = JsonUtils2.getString(result, "code");
			// Payment counts as done only when code is "200" and the nested info object has status
			// "1". A 200 with any other status leaves isPaySuc false and tip null.
			if("200".equals(code)) {
				String info = JsonUtils2.getString(result, "info");
				if(!TextUtils.isEmpty(info) && TextUtils.equals(JsonUtils2.getString(info, "status"), "1")) {
					isPaySuc = true;
					tip = getString(R.string.vip_pay_success);
				}
			} else {
				isPaySuc = false;
				tip = JsonUtils2.getString(result, "code_msg");
			}
		} catch (Exception e) {
			// A parse error is also treated as unpaid.
			isPaySuc = false;
			tip = getString(R.string.pay_timeout);
		}
		LogUtils2.debug(LOG_TAG,"支付 是否成功 \nisPaySuc="+isPaySuc+"\nresult="+result);
		if(isPaySuc){
			if (handler != null) {
				handler.removeMessages(MSG_POLL_PAY);
			}
			if (!TextUtils.isEmpty(tip)) {
				ToastUtil.showLongAtPosition(this, tip, ToastUtil.POSITION_CENTER, 0, 0);
			}
			// Both event strings are posted so subscribers listening for either one learn of the
			// top-up before the activity closes.
			EventBus.getDefault().post("pay_success");
			EventBus.getDefault().post("SUC_TOP_UP");
			finish();
		}else {
			// Example: the first poll runs at 7 s, and each later one 2.5 s after the previous
			// result, until 300 s have passed since startTime. At that point a timeout toast is
			// shown and the activity finishes.
			if(((System.currentTimeMillis()-startTime)>=timeoutMillis)) {
				if (handler != null) {
					handler.removeMessages(MSG_POLL_PAY);
				}
				ToastUtil.showLongAtPosition(this, this.getString(R.string.pay_timeout), ToastUtil.POSITION_CENTER, 0, 0);
				finish();
			}else {
				// The handler is null once onDestroy has run, so a result arriving after destroy
				// schedules no further poll.
				if (handler != null) {
					handler.sendEmptyMessageDelayed(MSG_POLL_PAY, 2500);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeMessages(MSG_POLL_PAY);
			// Clearing the field makes every later null check skip scheduling.
			handler = null;
		}
		releaseWebView();
		super.onDestroy();
	}
	
	/**
	 * Clears child views, detaches the WebView from its container, clears history and destroys it.
	 * Because the field is then nulled, a second call does nothing.
	 */
	public void releaseWebView() {
		if (webView!=null) {
				webView.removeAllViews();
				((ViewGroup)webView.getParent()).removeView(webView);
				webView.setTag(null);
				webView.clearHistory();
				webView.destroy();
				webView=null;
		}
	}
}
