/*
 * Shows a three-page swipeable guide, records whether this launch follows an earlier install, and
 * then hands off to the next screen. onCreate reads the stored version code before overwriting it
 * with the running one. If a user id exists and no earlier sync succeeded, it also uploads the
 * local MY_COLLECTION rows as JSON. Touches on the pager go through a GestureDetector, and only
 * onFling acts on them. The guide ends in openNextScreen, reached by tapping the last page, by a
 * fling past it, or by an image load running out of memory.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.HttpClient2;
import com.android.comicsisland.utils.JsonUtils2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own gesture and touch listener: onTouch forwards the pager's events to
 * gestureDetector, and every callback except onFling returns false so paging stays with the
 * ViewPager.
 */
public class HelpActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener{
	private ViewPager viewPager;
	private GestureDetector gestureDetector;
	public DatabaseOperator database;
	private DisplayImageOptions helpImage1Options;
	private DisplayImageOptions helpImage2Options;
	private DisplayImageOptions helpImage3Options;
	/**
	 * Compared in onFling against velocityX, so it is a speed in pixels per second, not a
	 * distance.
	 */
	private final int flingDistance = 200;
	/**
	 * Written by instantiateItem with the position the adapter last built and read by onFling, so
	 * it can differ from the page on screen.
	 */
	private int currentPage = 0;
	private ArrayList<View> helpViews = new ArrayList<View>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		// The stored code must be read before putIntPref below replaces it; a positive value means
		// an earlier install already ran this screen.
		int currentVersionCode = getIntPref("appversioncode",0);
		if(currentVersionCode>0) {
			putBooleanPref("isupdatauser", true);
			SharedPreferences sharedPreferences = this.getSharedPreferences("welcometimeinfo", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong("welcomeTimeInfo", System.currentTimeMillis());
			editor.commit();
		}else{
			putBooleanPref("isupdatauser", false);
		}
		// Stored after the check, so the next launch sees a positive code and counts as an update.
		putIntPref("appversioncode",AppUtils.getVersionCode(this));
		database=DatabaseOperator.getInstance(this);
		// The opened database serves both buildCollectionJson and openNextScreen later in this
		// activity's life.
		database.open();
		gestureDetector = new GestureDetector(this);
		// The upload is attempted only while no earlier response has stored "success" and a user
		// id is present; uploadCollections checks the id again along with the network.
		if(!TextUtils.equals("success", getStringPref("syncCollection", null))&&!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid))uploadCollections();
		// The drawable id serves as the placeholder, and displayImage below is given a null URI,
		// so the bundled help image is what gets shown.
		helpImage1Options = new ImageOptionsBuilder().buildOptionsWithConfig(R.drawable.help1,false,Bitmap.Config.ALPHA_8);
		helpImage2Options = new ImageOptionsBuilder().buildOptionsWithConfig(R.drawable.help2,false,Bitmap.Config.ALPHA_8);
		helpImage3Options = new ImageOptionsBuilder().buildOptionsWithConfig(R.drawable.help3,false,Bitmap.Config.ALPHA_8);
		PrefsUtils.putValue(this, "isTip", "tip", false);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnTouchListener(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout1 = inflater.inflate(R.layout.layout_help1,null);
		ImageView view1 = (ImageView) layout1.findViewById(R.id.imageView1);
		// If a help image runs out of memory, the guide is skipped and the user goes straight to
		// the next screen.
		try {
			imageLoader.displayImage(null, view1,helpImage1Options,null);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			openNextScreen();
		}
		View layout2 = inflater.inflate(R.layout.layout_help2,null);
		ImageView view2 = (ImageView) layout2.findViewById(R.id.imageView1);
		try {
			imageLoader.displayImage(null, view2,helpImage2Options,null);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			openNextScreen();
		}
		View layout3 = inflater.inflate(R.layout.layout_help3,null);
		ImageView view3 = (ImageView) layout3.findViewById(R.id.imageView1);
		try {
			imageLoader.displayImage(null, view3,helpImage3Options,null);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			openNextScreen();
		}
		// Only the third page reacts to a tap; the first two are left with swipes alone.
		layout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNextScreen();
			}
		});
		helpViews.add(layout1);
		helpViews.add(layout2);
		helpViews.add(layout3);
		// Set last so that getCount already sees all three views when the pager first asks.
		viewPager.setAdapter(pagerAdapter);
	}
	/**
	 * Does nothing without network or a user id, and skips the request when buildCollectionJson
	 * returns null for an empty table or a failure.
	 */
	private void uploadCollections(){
		if(!CommonUtils.isNetworkAvailable(this)||TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid))return;
		String jsonStr = buildCollectionJson();
		if(!TextUtils.isEmpty(jsonStr)){
			try {
				HttpClient2.postJson(ApiConstants.API_BASE_URL+ApiConstants.BIG_BOOK_COLLECT_ADD_PATH, jsonStr,new SyncResultCallback());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Turns every MY_COLLECTION row into one entry of "syncinfos" under the current user id; it
	 * returns null when the table is empty or any step throws, and the finally block always closes
	 * the cursor.
	 */
	private String buildCollectionJson(){
		JSONObject object = null;
		JSONArray info = null;
		Cursor cursor = null;
		try{
			object = new JSONObject();
			info = new JSONArray();
			cursor = database.rawQuery("select * from MY_COLLECTION", null);
			if(cursor.getCount()>0){
				while (cursor.moveToNext()) {
					JSONObject subObject = new JSONObject();
					subObject.put("bigbookid", cursor.getString(cursor.getColumnIndex("BIGMID")));
					subObject.put("partid", cursor.getString(cursor.getColumnIndex("CID")));
					subObject.put("pageindex", cursor.getString(cursor.getColumnIndex("CLICKPID")));
					subObject.put("lastreadtime", cursor.getString(cursor.getColumnIndex("READTIME")));
					// Every uploaded entry carries type 0; the other fields are copied as strings
					// from the named columns.
					subObject.put("type", 0);
					subObject.put("partname", cursor.getString(cursor.getColumnIndex("CNAME")));
					subObject.put("bookid", cursor.getString(cursor.getColumnIndex("MID")));
					info.put(subObject);
				}
				object.put("userid", ApiConstants.CURRENT_USER.uid);
				object.put("syncinfos", info);
				return object.toString();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor!=null)cursor.close();
		}
		return null;
	}
	/**
	 * Marks the sync done only on a "200" code, so any other reply or a parse error leaves the
	 * pref unset and onCreate retries on a later launch.
	 */
	public class SyncResultCallback implements HttpClient2.HttpCallback{
		@Override
		public void onResponse(String response) {
			try{
				String code = JsonUtils2.getString(response, "code");
				if("200".equals(code)){
					putStringPref("syncCollection","success");
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Clears the first-enter flag, then picks the target: if any collection row has a null bigmid
	 * and "updatabigbook" is still false, it opens UpdataBookActivity; otherwise it opens
	 * TabSelectActivity with from=1.
	 */
	private void openNextScreen(){
		PrefsUtils.putValue(this, "FirstEnter", "isFirst", false);
		Cursor cursor = null;
		boolean isupdataBigBook = getBooleanPref("updatabigbook",false);
		try{
			cursor = database.rawQuery("select mid from MY_COLLECTION where bigmid is null",null);
			// Both conditions must hold: the rows show books not yet upgraded, and the pref shows
			// that the upgrade screen has not completed.
			if(cursor.getCount()>0&&!isupdataBigBook){
				Intent intent=new Intent(HelpActivity.this,UpdataBookActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(HelpActivity.this, TabSelectActivity.class);
				intent.putExtra("from", 1);
				startActivity(intent);
			}
			finish();
		}catch (Exception e) {
			e.printStackTrace();
			// If the query throws, the user still reaches the main tabs with the same extra as the
			// normal path.
			Intent intent=new Intent(HelpActivity.this,TabSelectActivity.class);
			intent.putExtra("from", 1);
			startActivity(intent);
		}finally{
			if(cursor!=null)cursor.close();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the three inflated pages and detaches the adapter so the pager stops pointing at
		// them once the activity is gone.
		if(helpViews!=null)helpViews.clear();
		viewPager.setAdapter(null);
	}
	/**
	 * Pages are the fixed views in helpViews, and each item's key object is the view itself, which
	 * is why isViewFromObject compares identity.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View arg0,Object arg1) {
			return arg0==arg1;
		}
		@Override
		public int getCount() {
			return helpViews.size();
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try{
				container.removeView((View) object);
			}catch(Exception e) {e.printStackTrace();}
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The pager also builds neighbouring pages ahead of time, so this holds the most
			// recently built position, for example 1 while page 0 is still shown.
			currentPage = position;
			((ViewPager) container).addView(helpViews.get(position));
			return helpViews.get(position);
		}
		
	};
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1,MotionEvent e2,float distanceX,float distanceY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onFling(MotionEvent e1,MotionEvent e2,float velocityX,float velocityY) {
		// A negative velocityX is a right-to-left fling; the second test already implies the
		// first, and it requires more than 200 px/s.
		if (velocityX < 0 && velocityX < -flingDistance) {
			int hsize = helpViews.size();
			// With three pages, a fling while currentPage is 2 raises it to 3, and a further fling
			// then matches hsize and leaves the guide.
			if(currentPage==hsize){
				openNextScreen();
				return true;
			}else if(currentPage==hsize-1){
				currentPage++;
			}
		}
		return false;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The event is only observed; returning false lets the ViewPager still handle the same
		// touch.
		if(gestureDetector!=null)gestureDetector.onTouchEvent(event);
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		//拦截后退键的点击事件 
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			// Returning without calling super keeps the activity's default back handling from
			// starting, so the guide cannot be left this way.
			return false; 
		} 
		return super.onKeyDown(keyCode, event); 
	} 
}
