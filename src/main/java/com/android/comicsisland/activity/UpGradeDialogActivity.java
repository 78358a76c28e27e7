/*
 * Shows a level-up dialog listing the privileges (roles) tied to the level passed in the "level"
 * extra. onCreate copies the shared RoleLevelSync.roles list and keeps the roles whose level
 * matches. initViews picks a background and margins from that count, appends the level to the
 * heading, and copies the first privilegeCount slot ids and roles into shownIds and shownRoles.
 * bindRoleViews then reveals each slot and fills in its image and name. The code relies on at most
 * five matching roles, the number of include slots.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.RoleBean;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.userfunction.RoleLevelSync;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.LogUtils2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class UpGradeDialogActivity extends BaseActivity{

	/**
	 * These are the five reusable slot layouts, filled in order from the first.
	 */
	private int[] includeIds={R.id.include_1,R.id.include_2,R.id.include_3,R.id.include_4,R.id.include_5};
	private List<RoleBean> shownRoles= new ArrayList<RoleBean>();
	private List<RoleBean> allRoles = new ArrayList<RoleBean>();
	/**
	 * levelRoles holds only the roles whose level equals the "level" extra, in source order.
	 */
	private List<RoleBean> levelRoles = new ArrayList<RoleBean>();
	private LinearLayout textLayout;
	private LinearLayout privilegeLayout;
	private int[] shownIds;
	private String level;
	private int privilegeCount;
	private DisplayImageOptions imageOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_dialog_layout);
		imageOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.drawable.lv2_on);
		// The "level" extra must be present, because the filter below calls level.equals on it.
		level = getIntent().getStringExtra("level");
		allRoles.addAll(RoleLevelSync.roles);
		int size = allRoles.size();
		// The bound comes from the copy taken above, but elements are read from
		// RoleLevelSync.roles itself.
		for(int j=0;j<size;j++){
			RoleBean role = RoleLevelSync.roles.get(j);
			if(level.equals(role.level)){
				levelRoles.add(role);
			}
		}
		privilegeCount = levelRoles.size();
		initViews();
	}

	public void initViews() {
		ImageView bgImage=(ImageView) findViewById(R.id.bg_image);
		textLayout=(LinearLayout) findViewById(R.id.lay_text);
		privilegeLayout=(LinearLayout) findViewById(R.id.lay_privilege);
		TextView textGone = (TextView)findViewById(R.id.text_gone);
		RelativeLayout.LayoutParams textLayout_lp=(RelativeLayout.LayoutParams) textLayout.getLayoutParams();
		RelativeLayout.LayoutParams privilegeLayout_lp=(RelativeLayout.LayoutParams) privilegeLayout.getLayoutParams();
		// There are three layouts. More than three privileges gives upgrade_3 with the text at
		// 148dp and the list at 216dp. One to three gives upgrade_2 at 170/253dp. None gives
		// upgrade_1 at 172dp and hides textGone. For example, 2 roles picks upgrade_2.
		if(privilegeCount>3){
			bgImage.setImageResource(R.drawable.upgrade_3);
			textLayout_lp.setMargins(0, DensityUtils.dip2px(this,148), 0, 0);
			privilegeLayout_lp.setMargins(0, DensityUtils.dip2px(this,216), 0, 0);
		}else if(privilegeCount>0){
			bgImage.setImageResource(R.drawable.upgrade_2);
			textLayout_lp.setMargins(0, DensityUtils.dip2px(this,170), 0, 0);
			privilegeLayout_lp.setMargins(0, DensityUtils.dip2px(this,253), 0, 0);
		}else{
			bgImage.setImageResource(R.drawable.upgrade_1);
			textLayout_lp.setMargins(0, DensityUtils.dip2px(this,172), 0, 0);
			privilegeLayout_lp.setMargins(0, DensityUtils.dip2px(this,0), 0, 0);
			textGone.setVisibility(View.GONE);
		}
		TextView number = (TextView)findViewById(R.id.upgrade_lv_number_privilege_many);
		// append keeps the heading text from the layout and adds the level plus a full-width
		// exclamation mark.
		number.append(level+"！");
		shownIds=new int[privilegeCount];
		for(int i=0;i<privilegeCount;i++){
			shownIds[i]=includeIds[i];
			LogUtils2.log("ids="+shownIds[i],includeIds[i]+"");
			shownRoles.add(levelRoles.get(i));
		}
		// The margin objects were changed in place, so they are set back here to make the views
		// lay out again.
		textLayout.setLayoutParams(textLayout_lp);
		privilegeLayout.setLayoutParams(privilegeLayout_lp);
		bindRoleViews();
	}
	private void bindRoleViews(){
		int count=shownIds.length;
		for(int i=0;i<count;i++){
			// includeIds[i] equals shownIds[i] because of the copy loop in initViews.
			View includeView = findViewById(includeIds[i]);
			includeView.setVisibility(View.VISIBLE);
			ImageView _view_iv = (ImageView) includeView.findViewById(R.id._view_iv);
			TextView _tv = (TextView) includeView.findViewById(R.id._tv);
			RoleBean role = shownRoles.get(i);
			// imageLoader comes from BaseActivity; no listener is passed, so the load is
			// fire-and-forget.
			imageLoader.displayImage(role.imageurl, _view_iv, imageOptions,null);
			_tv.setText(role.name);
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
		// The back key finishes the dialog and is consumed; other keys go to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK ) {//监控/拦截/屏蔽返回键
			finish();
		}
		return true;
	}
	public void onClick(View arg0) {
		
		finish();
	}

}
