/*
 * Lets the user type an exchange code, send it with their user id, and see the result. A text
 * watcher keeps `exchangeCode` equal to the trimmed input and turns the exchange button grey when
 * it is empty and red otherwise. Tapping the button sends the request with `REQUEST_CODE`.
 * `onHttpResponse` then either shows an `ExchangeDialog` naming the returned items, or maps known
 * error codes to fixed messages shown in a toast. The attention button copies the app name to the
 * clipboard and starts another app's launcher activity by explicit component.
 */
package com.android.comicsisland.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.SKUBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.view.ExchangeDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExchangeQuanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tags the exchange request so that `onHttpResponse` only parses replies sent by
     * `submitExchange`.
     */
    private final int REQUEST_CODE = 100;
    private EditText codeEditText;
    private ImageView backButton;
    private TextView exchangeButton,attentionButton;
    /**
     * Starts empty, so tapping the exchange button sends nothing until the user has typed a
     * non-blank code.
     */
    private String exchangeCode = "";
    /**
     * Replaced with a new dialog on each successful exchange that returns at least one item.
     */
    private ExchangeDialog exchangeDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_quan);
        initViews();
    }

    private void initViews() {
    	backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        attentionButton = (TextView) findViewById(R.id.attention);
        attentionButton.setOnClickListener(this);
    	exchangeButton = (TextView) findViewById(R.id.btn_exchange);
    	exchangeButton.setOnClickListener(this);
    	codeEditText = (EditText) findViewById(R.id.mEditText);
    	codeEditText.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
								
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming means input made only of spaces counts as empty: "  " becomes "", which
				// greys the button and blocks submission in `onClick`.
				exchangeCode = s.toString().trim();
				if(exchangeCode.length()==0){
					exchangeButton.setBackgroundResource(R.drawable.shape_vip_grey_bg);
				}else{
					exchangeButton.setBackgroundResource(R.drawable.shape_vip_red_bg);
				}
			}
    		
    	});
    }

    // Sends the entered exchange code for the current user
    private void submitExchange(){
    	// Returns without any toast when offline or when no user id is set, so the tap appears to
    	// do nothing.
    	if(!CommonUtils.isNetworkAvailable(this) || ApiConstants.CURRENT_USER.uid == null) {
			return;
		}
    	// The base parameters are built first, and the user id and code are added on top of them.
    	JSONObject jsonObject = buildBaseParams();
    	try {
    		jsonObject.put("userid",ApiConstants.CURRENT_USER.uid);
    		jsonObject.put("code", exchangeCode);
    		// The reply comes back through `onHttpResponse` with requestType 100.
    		requestWithUserToken(ApiConstants.EXCHANGE_PRESENT_URL, jsonObject.toString(), true, REQUEST_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
	protected void onHttpResponse(String responseInfo, int requestType) {
		super.onHttpResponse(responseInfo, requestType);
		if(requestType == REQUEST_CODE){
			try {
				// -1 matches no case in the second switch, so the server's own `code_msg` is kept
				// for codes not listed.
				int codeType = -1;
				String code = JsonUtils2.getString(responseInfo, "code");
	    		String codeMsg = JsonUtils2.getString(responseInfo, "code_msg");
	    		if ("200".equals(code)) {
	    			String info = JsonUtils2.getString(responseInfo, "info");
	    			if(!TextUtils.isEmpty(info)){
	    				List<SKUBean> skuObject = JsonUtils2.fromJson(info,new TypeToken<ArrayList<SKUBean>>() {}.getType());
						if(skuObject!=null && !skuObject.isEmpty()){
							// One item gives a dialog with a null second name. Two or more items
							// show only the first two names, and any further items are not shown.
							if(skuObject.size()==1){
								//单礼包 
								exchangeDialog = new ExchangeDialog(this,skuObject.get(0).Name,null);
							}else{
								//双礼包
								exchangeDialog = new ExchangeDialog(this,skuObject.get(0).Name,skuObject.get(1).Name);
							}
							exchangeDialog.show();
						}
	    			}
	    		} else {
		    		// Turns the error code string into an index for the message switch. For
		    		// example, "-103" becomes 2, which replaces `code_msg` with a fixed message.
		    		switch (code) {
		            case "-102":
		            	codeType = 1;
		            	break;
		            case "-103":
		            	codeType = 2;
		            	break;
		            case "-104":
		            	codeType = 3;
		            	break;
		            case "-109":
		            	codeType = 4;
		            	break;
		            case "-100":
		            	codeType =0;
		            	break;
		    		}
		    		switch (codeType) {
					case 0:
						codeMsg = "兑换码已过期";
						break;
					case 1:
						codeMsg = "兑换码无对应奖品";
						break;
					case 2:
						codeMsg = "兑换码错误";
						break;
					case 3:
						codeMsg = "您的渠道版本包无法使用此兑换码";
						break;
					case 4:
						codeMsg = "兑换码已被使用";
						break;
					default:
						break;
					}
		    		// Shows either the mapped fixed message or, for unlisted codes, whatever
		    		// `code_msg` the server sent.
		    		ToastUtil.show(this, codeMsg);
	    		}
			} catch (Exception e) {
			}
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.attention:
			try {
				// The app name is placed on the clipboard before the other app is opened, and the
				// toast tells the user about it.
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
				cm.setText(getString(R.string.app_name)); 
				ToastUtil.show(ExchangeQuanActivity.this, getString(R.string.to_wechat_toast));
				Intent intent = new Intent();
				// If the target app is not installed, `startActivity` throws. The catch below
				// absorbs this, leaving only the clipboard text and the toast.
				ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");  
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// `NEW_TASK` starts the other app in its own task rather than on this activity's
				// stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(cmp);  
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_exchange:
			// Repeats the empty check from the text watcher, so a grey button never sends a
			// request.
			if(exchangeCode.length()!=0){
				submitExchange();
			}
			break;
		default:
			break;
		}
		
	}
}
