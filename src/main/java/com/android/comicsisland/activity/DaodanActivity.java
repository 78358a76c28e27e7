/*
 * A record screen with two or three tabs whose mode comes from the "type" intent extra. "daodan"
 * gives recharge and consume lists; any other value, including a missing extra, gives get, consume
 * and overdue lists plus a visible third tab. Radio tabs and the ViewPager keep each other in
 * step: checking a tab sets the page, and onPageSelected, wired through ShelfPagerAdapter's page
 * listener, checks the matching tab. A help image pinned to the top right of the root layout is
 * shown the first time after each version upgrade, toggled by the title's right button, and
 * removed on any touch down.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.fragment.DaodanListFragment;
import com.android.comicsisland.fragment.ShelfPagerAdapter;
import com.android.comicsisland.listener.PageChangeListener;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class DaodanActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,PageChangeListener{
	
	/**
	 * These are tab keys for selectTab, not values of the intent's "type" extra.
	 */
	public static String TYPE_RECHARGE="recharge";              //充值
	public static String TYPE_CONSUME="consume";                //消费
	public static String TYPE_OVERTIME="overtime";              //已过期
	private RelativeLayout rootLayout;
	/**
	 * Null when the extra is absent; TextUtils.equals accepts null, so that case takes the
	 * non-"daodan" branches.
	 */
	private String type="";
	private TextView titleView;
	private RadioGroup radioGroup;
	private RadioButton rechargeTab;
	private RadioButton consumeTab;
	private RadioButton overTimeTab;
	private View divider;
	private ViewPager viewPager;
	private ImageView noticeImage;
	private TextView rightButton;
	/**
	 * Tracks whether the help image is attached to rootLayout.
	 */
	private boolean noticeShowing=false;
	/**
	 * List position equals tab and pager index: 0 recharge or get, 1 consume, 2 overdue.
	 */
	public List<Fragment> fragments=new ArrayList<Fragment>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daodan);
		type=getIntent().getStringExtra("type");
		initViews();
		setupPages(type);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		rootLayout=(RelativeLayout) findViewById(R.id.rootView);
		titleView=(TextView) findViewById(R.id.title);
		rightButton=(TextView) findViewById(R.id.btnRight_tv);
		rightButton.setOnClickListener(this);
		radioGroup=(RadioGroup)findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(this);
		rechargeTab=(RadioButton)findViewById(R.id.tab_recharge);
		consumeTab=(RadioButton)findViewById(R.id.tab_consume);
		// overTimeTab is looked up only in the ticket branch of setupPages, so it stays null in
		// "daodan" mode, where page 2 never exists.
		viewPager=(ViewPager) findViewById(R.id.viewPager);		
	}
	
	private void setupPages(String type){
		rightButton.setVisibility(View.VISIBLE);		
		if(TextUtils.equals(type, "daodan")){
			titleView.setText(getString(R.string.daodan_log));
			rightButton.setText(getString(R.string.daodan)+"？");
			rechargeTab.setText(getString(R.string.recharge_log));	
			fragments.add(DaodanListFragment.newInstance9(DaodanListFragment.TYPE_RECHARGE));//充值
			fragments.add(DaodanListFragment.newInstance9(DaodanListFragment.TYPE_CONSUME));//消费		
		}else {
			// Only the ticket mode reveals the third tab and its divider.
			overTimeTab=(RadioButton)findViewById(R.id.tab_overTime);
			divider=findViewById(R.id.line);		
			overTimeTab.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			titleView.setText(getString(R.string.ticket_log));
			rightButton.setText(getString(R.string.mhjuan)+"？");
			rechargeTab.setText(getString(R.string.get_ticket_log));
			fragments.add(DaodanListFragment.newInstance9(DaodanListFragment.TYPE_MHJUAN));//充值
			fragments.add(DaodanListFragment.newInstance9(DaodanListFragment.TYPE_CONSUME_EXPANDED));//消费	
			fragments.add(DaodanListFragment.newInstance9(DaodanListFragment.TYPE_OVERDUE));//过期	
		}
		ShelfPagerAdapter adPageAdapter = new ShelfPagerAdapter(getSupportFragmentManager(), viewPager, fragments);
		adPageAdapter.setPageListener(this);
		viewPager.setAdapter(adPageAdapter);		
		// Each mode stores its own last-seen version code. For example, a stored value of 0 or 12
		// with a current version of 13 saves 13 and shows the notice; a stored value of 13 does
		// not.
		int oldVersionCode_daodan=getIntPref("oldVersionCode_daodan", 0);
		int oldVersionCode_ticket=getIntPref("oldVersionCode_ticket", 0);
		int curVersion=AppUtils.getVersionCode(DaodanActivity.this);
		if(TextUtils.equals(type, "daodan")){
			if(oldVersionCode_daodan==0||curVersion>oldVersionCode_daodan){
				putIntPref("oldVersionCode_daodan", curVersion);
				showNoticeImage(type);
				noticeShowing=true;
			}
		}else {
			if(oldVersionCode_ticket==0||curVersion>oldVersionCode_ticket){
				putIntPref("oldVersionCode_ticket", curVersion);
				showNoticeImage(type);
				noticeShowing=true;
			}
		}
	}
	
	/**
	 * One ImageView is created lazily and reused; tapping it detaches it. An OutOfMemoryError
	 * while loading the large drawable is caught, so the screen stays open without the notice.
	 */
	private void showNoticeImage(String type) {
		if (noticeImage == null){
			noticeImage = new ImageView(this);
			noticeImage.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {		
					if(rootLayout!=null){
						rootLayout.removeView(noticeImage);
						noticeShowing=false;
					}
				}				
			});
		}			
		if(TextUtils.equals(type, "daodan")){
			try {
				noticeImage.setImageResource(R.drawable.daodan_notice);
				addNoticeView(noticeImage);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}			
		}else {
			try {
				noticeImage.setImageResource(R.drawable.manhuajuan_notice);
				addNoticeView(noticeImage);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}					
		}		
	}

	/**
	 * addView runs first so that the parent supplies RelativeLayout.LayoutParams, which the cast
	 * below depends on. The image is then aligned right with 3dp top and right margins.
	 */
	private void addNoticeView(ImageView view){
		if(rootLayout!=null){
			rootLayout.addView(view);
			RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) view.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.setMargins(0, DensityUtils.dip2px(this, 3),DensityUtils.dip2px(this, 3), 0);
			view.setLayoutParams(layoutParams);
		}
	}
	
	private void removeNoticeView(){
		if(rootLayout!=null&&noticeImage!=null){
			rootLayout.removeView(noticeImage);
			noticeShowing=false;
		}
	}

	@Override
	protected void onRequestResult(String json, int code) {
		super.onRequestResult(json, code);
		if(json==null)
			showToast("Please try again later.", 0);	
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
		// Back always finishes and consumes the key; every other key goes to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return true;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btnRight_tv:
			if (TextUtils.equals(type, "daodan")) {
				
			}
			LogUtils2.log("debugtag", "isShow================="+noticeShowing);
			if(!noticeShowing){
				showNoticeImage(type);				
			}else {
				removeNoticeView();
			}
			noticeShowing=!noticeShowing;
			break;
		}
	}
	/**
	 * The checks skip tabs that are already checked; checking one fires onCheckedChanged, which
	 * sets the pager to the page it is already on.
	 */
	public void selectTab(String type){
		if(TextUtils.equals(type, this.TYPE_RECHARGE)){
			if(!rechargeTab.isChecked())
				rechargeTab.setChecked(true);
		}else if (TextUtils.equals(type, this.TYPE_CONSUME)) {
			if(!consumeTab.isChecked())
				consumeTab.setChecked(true);
		}else if (TextUtils.equals(type, this.TYPE_OVERTIME)) {
			if(!overTimeTab.isChecked())
				overTimeTab.setChecked(true);		
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps tab ids to pager indexes 0, 1 and 2, matching the order of the fragments list.
		if (checkedId == R.id.tab_recharge) {
			viewPager.setCurrentItem(0);
		} else if (checkedId == R.id.tab_consume) {
			viewPager.setCurrentItem(1);
		} else if (checkedId == R.id.tab_overTime) {
			viewPager.setCurrentItem(2);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int index) {
		// Shifts the 0-based page index to 1-based cases, so page 0 selects the recharge tab, page
		// 1 consume and page 2 overtime.
		switch (index + 1) {
		case 1:
			selectTab(TYPE_RECHARGE);
			break;
		case 2:
			selectTab(TYPE_CONSUME);
			break;
		case 3:
			selectTab(TYPE_OVERTIME);
			break;
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	/**
	 * Every finger-down anywhere on the screen hides the help image before the event reaches any
	 * view; the event then continues normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch(ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				removeNoticeView();
				break;
			case MotionEvent.ACTION_UP:
				break;
			default:
		}	
		return super.dispatchTouchEvent(ev);
	}
}
