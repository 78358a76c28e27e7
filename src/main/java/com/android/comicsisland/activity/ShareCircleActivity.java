/*
 * Shows a panel of share targets and reports a completed share to the server. onCreate binds the
 * five target buttons through initViews, then reads the intent extras and substitutes defaults for
 * a missing back URL, title or icon. Taps go through onClick, which throttles three targets to one
 * call per five seconds and passes a platform name to ensureShareContent; that method falls back
 * to default text when none was given. A handler message with code 0 runs reportShare, shows a
 * toast, returns RESULT_OK and closes the panel. reportShare sends a query built from the url
 * extra, user id, a stored key and an encrypted timestamp on a background thread, then broadcasts.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.LogUtils2;
import com.encryptDecrypt.LibFuns;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * @description: 分享平台选择视图
 */
public class ShareCircleActivity extends BaseActivity implements View.OnClickListener{
	private String backUrl,title,icon;
	private String shareContent;
	private String from;
	private String url;


	/**
	 * Guards reportShare so that at most one report is attempted per activity instance.
	 */
	private int shareStarted=0;
	private TextView weixinButton;
	private TextView sinaButton;
	private TextView qzoneButton;
	private TextView weixinFriendButton; 
	private TextView qqButton;
	/**
	 * These platform names are passed to ensureShareContent.
	 */
	private final String wechatMomentsName="WechatMoments";
	private final String sinaWeiboName="SinaWeibo";
	private final String qzoneName="QZone";
	private final String qqName="QQ";
	private final String wechatName="Wechat";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharecircle);
		initViews();
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		url = intent.getStringExtra("url");
		shareContent = intent.getStringExtra("sharecontent");
		backUrl = intent.getStringExtra("backUrl");
		title = intent.getStringExtra("title");
		icon = intent.getStringExtra("icon");
		if(TextUtils.isEmpty(backUrl)){
			backUrl = "http://www.comicshare.example/s";
		}
		if(TextUtils.isEmpty(title)){
			title = getString(R.string.app_name);
		}
		if(TextUtils.isEmpty(icon)){
			icon = "http://static.comiclogo.example/book/logo/logo3.jpg";
		}
	}

	/**
	 * These message codes are compile-time constants, so the handler's switch can use them as case
	 * labels.
	 */
	private final int successCode=0;
	private final int failCode=1;
	private final int cancelCode=2;
	
	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs on the UI
	 * thread and may touch views and finish the activity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// On success the share is reported, a toast is shown, and RESULT_OK is returned to
				// the caller before the panel closes.
				case successCode:{
					LogUtils2.log("share_dev", "platform=================" + (String)msg.obj);
					reportShare();
					Toast.makeText(ShareCircleActivity.this, getString(R.string.share_succ),Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
					break;
				}
				// Failure only logs, and cancel only shows a toast; in both cases the panel stays
				// open for another attempt.
				case failCode:
					LogUtils2.log("share_dev", "fail=================" + msg.obj.toString());
					break;
				case cancelCode:
					Toast.makeText(ShareCircleActivity.this,getString(R.string.share_cancel),Toast.LENGTH_SHORT).show();
					break;
			}
		}
		
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch reported more than 50 pixels above the window's top edge closes the panel, in
		// the same way as tapping outside it.
		if(event.getY() < -50){
			finish();
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * These hold the time of the last accepted tap for each throttled target. They start at 0, so
	 * the first tap always passes.
	 */
	private long lastWeixinClickTime = 0;
	private long lastSinaClickTime = 0;
	private long lastQzoneClickTime = 0;
	public void initViews() {
		weixinButton = (TextView) findViewById(R.id.weixing);
		sinaButton = (TextView) findViewById(R.id.sina);
		qzoneButton = (TextView) findViewById(R.id.qzone);
		weixinFriendButton = (TextView) findViewById(R.id.weixing_friend);
		qqButton = (TextView) findViewById(R.id.qq);
		weixinButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);
		qzoneButton.setOnClickListener(this);
		weixinFriendButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.weixing:
				// The time is updated only when a tap is accepted, so ignored taps don't extend
				// the wait. Example: a tap at t is accepted, a tap at t+3000 is ignored, and a tap
				// at t+5000 is accepted.
				if (System.currentTimeMillis() - lastWeixinClickTime >= 5000) {
					lastWeixinClickTime = System.currentTimeMillis();
					ensureShareContent(wechatMomentsName);
				}
				break;
			case R.id.sina:
				if (System.currentTimeMillis() - lastSinaClickTime >= 5000) {
					lastSinaClickTime = System.currentTimeMillis();
					ensureShareContent(sinaWeiboName);
				}
				break;
			case R.id.qzone:
				if (System.currentTimeMillis() - lastQzoneClickTime >= 5000) {
					lastQzoneClickTime = System.currentTimeMillis();
					ensureShareContent(qzoneName);
				}
				break;
			// The WeChat-friend and QQ targets are not throttled.
			case R.id.weixing_friend:
				ensureShareContent(wechatName);
				break;
			case R.id.qq:
				ensureShareContent(qqName);
				break;
			case R.id.cancel:
				finish();
				break;
		}
	}

	/**
	 * 分享成功提示框
	 */
	private void showSuccessDialog() {
		// The dialog is shown before its window content is set, and then it is sized from the two
		// dimension resources.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_share_success, null);
		Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(layout);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) getResources().getDimension(R.dimen.px_280dp);
		params.height = (int) getResources().getDimension(R.dimen.px_170dp);
		window.setAttributes(params);
		TextView view1 = (TextView) layout.findViewById(R.id.text_share_1);
		SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.share_circle_add));
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.feedback_red));
		// Colors characters 9 through 14 (the end index 15 is exclusive). setSpan throws if the
		// string resource is shorter than 15 characters, and the same holds for the 10–14 range
		// below.
		builder.setSpan(colorSpan, 9, 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		view1.setText(builder);
		TextView view2 = (TextView) layout.findViewById(R.id.text_share_2);
		SpannableStringBuilder builder1 = new SpannableStringBuilder(getString(R.string.share_circle_add1));
		ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.feedback_red));
		builder1.setSpan(colorSpan1, 10, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		view2.setText(builder1);
	}

	/*
	 * 分享内容为空时使用默认文案
	 */
	public void ensureShareContent(String platformName) {
		if (from == "WebViewActivity" || from.equals("WebViewActivity")) {
		}
		// A null or empty value is replaced in the field itself, so later reads of shareContent
		// see the default text.
		if (shareContent == null || "".equals(shareContent)) {
			shareContent = getString(R.string.sharesoftcontent);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void reportShare(){
		try{
			// The check and the increment run on the UI thread through the handler, so a second
			// success message skips the report.
			if (shareStarted == 0) {
				shareStarted++;
				String userid=ApiUrls.CURRENT_USER.uid;
				String rotateArgs=getStringPref("rotateArgs","");
				String key="";
				if(!TextUtils.isEmpty(rotateArgs)){
					// Takes the text after the last '&', skipping five characters, the length of
					// "&key=". Example: "a=1&key=xyz" gives pos 3 and substring(8), which is
					// "xyz". A last segment shorter than five characters throws, and the outer
					// catch then skips the report.
					int pos=rotateArgs.lastIndexOf("&");
					if(pos!=-1){
						key=rotateArgs.substring(pos+"&key=".length());
					}
				}
		 		long millis = System.currentTimeMillis(); 
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				// The local-time timestamp is passed through LibFuns.EncryptStr before it goes
				// into the query string.
				String sharetime=LibFuns.EncryptStr(sdf.format(new Date(millis)));
				final String urlStr=url+"/handler.ashx?action=ActivityShare&userId="+userid+"&key="+key+"&sharetime="+sharetime;
				url.replace(" ", "%20");
				System.out.println("urlStr==========="+url);
				// The request runs on its own thread because Android rejects network calls on the
				// main thread. The response body and status are read and then discarded.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							HttpGet get = new HttpGet(urlStr);
							HttpClient httpClient = new DefaultHttpClient();
							HttpResponse httpResponse = httpClient.execute(get);
							HttpEntity httpEntity = httpResponse.getEntity();
							EntityUtils.toString(httpEntity);// 取出应答字符串
							httpResponse.getStatusLine().getStatusCode(); // 获取返回的状态码
						}catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The broadcast is sent in finally, so listeners are told whether the
							// request succeeded or failed.
							Intent it=new Intent("com.action.webviewactivity");
							sendBroadcast(it);
						}
					}
				}).start();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here. It closes the panel and returns true to consume the
		// event; other keys go to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}
}
