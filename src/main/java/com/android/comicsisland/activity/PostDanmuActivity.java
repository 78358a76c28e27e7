/*
 * Activity where the user writes a short danmu, picks its color, sends it to the server and
 * closes. Intent extras give the read bean, the page type and whether danmu are shown. The radio
 * group listener sets the shared color field, which both the server request and the local
 * DanmuBean read. The toggle button flips visibility, saves it as a preference and posts "00" or
 * "11" on the EventBus. A valid send posts a DanmuBean on the EventBus and finishes.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.DanmuBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 发布弹幕专用页面
 */
public class PostDanmuActivity extends BaseActivity implements View.OnClickListener{
	public static final int REQUEST_CODE_DANMU = 100;
    public static final int REQUEST_CODE_POST = 101;
    private TextView sendView;
	private EditText contentInput;
	private ImageView backButton;
	private ImageView danmuButton;
	private RadioGroup colorGroup;
	/**
	 * Replaced in onCreate by the "pagetype" extra, which is null when the extra is absent.
	 */
	private String pageType="1";
	private SourceReadBean readBean;
	/**
	 * Same value the listener assigns for color_1.
	 */
	private String color="#f0ab2a";
	/**
	 * When true the button shows danmu_off, when false danmu_on; initViews and onClick use the
	 * same mapping.
	 */
	private boolean showDanmu;//弹幕是否显示
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before setContentView, so this runs first.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_danmu);
        Intent intent=getIntent();
        readBean=(SourceReadBean)intent.getSerializableExtra("readbean");
        pageType=intent.getStringExtra("pagetype");
        // Defaults to true when the caller passes no flag.
        showDanmu=intent.getBooleanExtra("isShowDanmu", true);
        initViews();
    }
     
    /**
     * 点击输入区域下方的空白处时关闭页面
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) { 
       // Raw screen y is compared with the group's bottom inside its parent; with a bottom of 400,
       // a touch at raw y 451 or more finishes the page.
       int y = (int) event.getRawY();
       if (colorGroup != null && y > colorGroup.getBottom()+50) {
    	   finish();
       }
       return super.onTouchEvent(event);
    }
    
	/**
     * 获得所有界面组件
     */
    private void initViews() {
    	danmuButton=(ImageView) findViewById(R.id.danMu);
    	danmuButton.setOnClickListener(this);
    	if(showDanmu){
        	danmuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmu_off));
    	}else{
        	danmuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmu_on));
    	}
    	sendView=(TextView) findViewById(R.id.send);
    	sendView.setOnClickListener(this);
    	contentInput=(EditText) findViewById(R.id.editText);
    	backButton=(ImageView) findViewById(R.id.back);
    	backButton.setOnClickListener(this);
    	colorGroup = (RadioGroup) findViewById(R.id.radioGroup);
    	colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {       
    	    @Override
    	    public void onCheckedChanged(RadioGroup group, int checkedId) {   	     
    	    	// An unknown id leaves the previous color in place.
    	    	switch(checkedId){
    	    		case R.id.color_1:
    	    			color="#f0ab2a";
    	    			break;
    	    		case R.id.color_2:
    	    			color="#009843";
    	    			break;
    	    		case R.id.color_3:
    	    			color="#0199e0";
    	    			break;
    	    		case R.id.color_4:
    	    			color="#ffde28";
    	    			break;
    	    		case R.id.color_5:
    	    			color="#e8370d";
    	    			break;
    	    		case R.id.color_6:
    	    			color="#FFFFFF";
    	    			break;
    	    	}
    	    }  
    	});  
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
	protected void onRestart() {
		super.onRestart();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means holding the back key finishes the page once, not on every
		// repeat event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * 发弹幕
	 */
	private void sendDanmu(SourceReadBean sourceImgBean,String content){
		// Without network or a read bean no request is made, but onClick still posts the local
		// bean and finishes.
		if(CommonUtils.isNetworkAvailable(this) && sourceImgBean!=null){
			// Inherited parameter map, emptied before each request.
			extraParams.clear();
			JSONObject param = new JSONObject();
			try {
			param.put("pageid", sourceImgBean.pageid);
			param.put("pagetype", pageType);
			param.put("userid", ApiUrls.CURRENT_USER.uid);
			param.put("content", content);
			param.put("color", color);
			param.put("fontsize", 20);
			param.put("showtype", 1);
			requestWithUserToken(ApiUrls.API_BASE_URL + ApiUrls.PAGE_DISCUSS_ADD_PATH, param.toString(), false, -1);
			} catch (Exception e) {
			e.printStackTrace();
			}
		}

	}
	
	
	@Override
	protected void onRequestResult(String method, int resultId) {
		super.onRequestResult(method, resultId);
	}
	
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            	finish();
                break;
            case R.id.help:
            	Intent intent = new Intent(PostDanmuActivity.this,UnicomFreeBookActivity.class);
			    startActivity(intent);
            	break;
            case R.id.danMu:
            	// Saved under "isShowDanmu", the same key the caller passes as the intent extra.
            	showDanmu=!showDanmu;
                putBooleanPref("isShowDanmu", showDanmu);
            	if(showDanmu){
            		// If decoding the icon runs out of memory, the old icon stays and the toast
            		// and event still happen.
            		try {
            			danmuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmu_off));
        			} catch (OutOfMemoryError e) {
        				e.printStackTrace();
        			}
            		 ToastUtil.showLongAtPosition(PostDanmuActivity.this, getString(R.string.danmu_open), ToastUtil.POSITION_CENTER, 0, 100); 
                     // "00" is posted when danmu are turned on and "11" when turned off; only
                     // turning off closes the page.
                     EventBus.getDefault().post("00");
            	}else{
            		try {                  			
            			danmuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmu_on));
            		} catch (OutOfMemoryError e) {
        			e.printStackTrace();
        		}
            		 ToastUtil.showLongAtPosition(PostDanmuActivity.this, getString(R.string.danmu_close), ToastUtil.POSITION_CENTER, 0, 100); 
        			EventBus.getDefault().post("11");
            		finish();
            	}
            	break;
            case R.id.send:
                // A null or empty uid counts as logged out, so the login page opens instead of
                // sending.
                if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {            
     	           Intent intent2 = new Intent(PostDanmuActivity.this, LoginActivity.class);
     	           startActivity(intent2);
     	           Toast.makeText(PostDanmuActivity.this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
	       	     	} else {
	       	     		String content=contentInput.getText().toString().trim();
	       	     		// Trimmed length must be 5 to 30 inclusive: "abcd" gets the post_danmu_5
	       	     		// toast, 31 characters get post_danmu_30.
	       	     		if(TextUtils.isEmpty(content)){
	       	     			 ToastUtil.showLongAtPosition(PostDanmuActivity.this, getString(R.string.post_danmu_null), ToastUtil.POSITION_CENTER, 0, 100); 
	       	     		}else if(content.length()<5){
	       	     			 ToastUtil.showLongAtPosition(PostDanmuActivity.this, getString(R.string.post_danmu_5), ToastUtil.POSITION_CENTER, 0, 100);
	       	     		}else if(content.length()>30){
	       	     			 ToastUtil.showLongAtPosition(PostDanmuActivity.this, getString(R.string.post_danmu_30), ToastUtil.POSITION_CENTER, 0, 100);
	       	     		}else{
	       	        		// The server request is started first, then the same content and color
	       	        		// go out locally with isme "1" and id "000000" so EventBus subscribers
	       	        		// can show it at once.
	       	        		sendDanmu(readBean,content);
	       	        		
	       	        		DanmuBean bean=new DanmuBean();
	       	        		bean.fontsize="25";
	       	        		bean.content=content;
	       	        		bean.color=color;
	       	        		bean.isme="1";
	       	        		bean.id="000000";
	       	        		bean.userid=ApiUrls.CURRENT_USER.uid;
	       	        		bean.showtype="1";
	  	               	    EventBus.getDefault().post(bean);
	             			// Finishes without waiting for the server result; onRequestResult only
	             			// passes to the base class.
	             			finish();
	       	     		}               	     
     	    }break;
         
    	}
    }
}
