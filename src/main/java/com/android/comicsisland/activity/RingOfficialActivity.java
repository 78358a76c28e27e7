/*
 * Shows a paged, pull-to-refresh list of official notice entries fetched from the notice-list API
 * as request method 27, with type "7" and 20 items per page. requestList builds the JSON body from
 * pageNo. onHeaderRefresh and onFooterRefresh set refreshMode and pageNo before calling it.
 * onResponse and onRequestFailed read refreshMode back to close the matching spinner, and
 * onResponse also decides whether the footer shows. The items list is shared with OfficialAdapter,
 * so clearing or adding through either changes what the list shows. An EventBus string "4" reloads
 * from page one, and leaving by the back button or back key posts "103".
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.peltario.radiusimage.CircleImageView;
import com.android.comicsisland.widget.PullToRefreshView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RingOfficialActivity extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	private ListView listView;
	private View footerView;
	/**
	 * Records whether footerView is currently attached to listView, so it is never added or
	 * removed twice.
	 */
	private boolean footerAdded = false;
	/**
	 * Position to remove when a request-code 22 result reports a delete; -1 means no position is
	 * pending.
	 */
	private int selectedPosition=-1;
	private OfficialAdapter adapter;
	private TextView titleView;
	/**
	 * Set by the pull listeners and read by the response handlers to pick which spinner to close;
	 * it keeps its last value, so a later reload still acts in that mode.
	 */
	private int refreshMode = 1;// 刷新模式 1正常 2下拉 3上拉
	/**
	 * One-based page number sent as pageno; footer pulls increment it, and a non-200 reply to a
	 * footer pull steps it back.
	 */
	private int pageNo =1;// 帖子列表起始索引
	private Button backButton = null;
	private PullToRefreshView refreshView;
    /**
     * The same list instance is handed to OfficialAdapter in onCreate, so clearing it in reload
     * also empties the adapter.
     */
    private List<BookShopBannerBean> items = new ArrayList<BookShopBannerBean>();//数据源list	
    private DisplayImageOptions imageOptions,headerImageOptions;
    public DatabaseOperator dataManager;
    private String type = "7";// 请求类型
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ring_discuss);
		dataManager = DatabaseOperator.getInstance(getApplicationContext());
	    dataManager.open();
	    // Options for post images; headerImageOptions below serves the round avatar and shows the
	    // same default icon while loading and on failure.
	    imageOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
	    headerImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal).showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	    // Paired with unregister in onDestroy; posted String events arrive in onEventMainThread.
	    EventBus.getDefault().register(this);
	    initViews();
	    // initViews must run first because it assigns listView, which setAdapter uses here.
	    adapter = new OfficialAdapter(items);
		listView.setAdapter(adapter);
		requestList();
	}
	@Override
	protected void onRequestFailed(Throwable error, String content,
								   int method, String errorString) {
		super.onRequestFailed(error, content, method, errorString);
		// 27 is the code requestList uses, so only failures of the list request mark the refresh
		// view finished and close the open spinner.
		if(method==27){
			refreshView.finish = true;
			if (refreshMode == 2) {
				refreshView.onHeaderRefreshComplete();
			} else if (refreshMode == 3) {
				refreshView.onFooterRefreshComplete();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

    @SuppressLint("InflateParams") public void initViews() {
    	titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.ring_title_official));
		// Removes any drawable the layout puts beside the title text.
		titleView.setCompoundDrawables(null, null, null, null);
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss, null);
		// Added as a non-selectable footer and hidden at once; footerAdded records that it is
		// attached.
		listView.addFooterView(footerView, null, false);
		footerView.setVisibility(View.GONE);
		footerAdded = true;
		refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setLastUpdated(new Date().toLocaleString());
	}
	//监听回调事件
    public void onEventMainThread(String event){
    	  // Only "4" triggers a reload; other strings, including the "103" this activity posts
    	  // itself while still registered, are ignored.
    	  if("4".equals(event)){
    		  reload();
    	  }
    }
    
	private void reload(){
		// Clearing the shared list and notifying empties the screen before the page-1 reply
		// arrives.
		items.clear();
		adapter.notifyDataSetChanged();
		pageNo = 1;
		requestList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			// Posted after finish for other registered subscribers; onKeyDown does the same for
			// the back key.
			EventBus.getDefault().post("103");
			break;
		default:
			break;
		}
	}

    private void requestList(){
		// Without a network no request is sent and any open spinner is closed at once; pageNo is
		// not stepped back on this path.
		if(CommonUtils.isNetworkAvailable(this)){
			JSONObject obj = new JSONObject();
			try {
				obj.put("type", type);
				obj.put("pageno", pageNo);
				obj.put("pagesize", "20");
				// A missing uid is sent as an empty string rather than left out.
				obj.put("userid",ApiConstants.CURRENT_USER.uid==null?"":ApiConstants.CURRENT_USER.uid);//uid 可选
			} catch (JSONException e) {
				e.printStackTrace();
			}
			extraParams.clear();
			// Method code 27 tags this request so onResponse and onRequestFailed can tell it
			// apart.
			requestWithAuthCheck(ApiConstants.API_BASE_URL+ApiConstants.NOTICE_INFO_LIST_PATH, obj.toString(), true, 27);
		}else{
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			refreshView.finish = true;
			if (refreshMode == 2) {
				refreshView.onHeaderRefreshComplete();
			} else if (refreshMode == 3) {
				refreshView.onFooterRefreshComplete();
			}
		}
	}
	@Override
	protected void onResponse(String result,int method) {
		super.onResponse(result,method);
		// A null body only shows a toast; any open spinner is left as it is.
		if (result == null) {
			showToast("Please try again later.", Toast.LENGTH_SHORT);
			return;
		}
		try {
			// Any code other than "200" shows an error and stops the pull spinner, but
			// does not change refreshView.finish.
			if(!"200".equals(CommonUtils.getJsonValue(result,"code"))){
				Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
				if (refreshMode == 2) {
					refreshView.onHeaderRefreshComplete();
				} else if (refreshMode == 3) {
					// Undoes the increment from onFooterRefresh so the next footer pull asks for
					// the same page again; page 1 is never decremented.
					if (pageNo > 1) pageNo--;
					refreshView.onFooterRefreshComplete();
				}
				return;
			}
			if (method==27) {
				String infos = CommonUtils.getJsonValue(result,"info");
				// A body of length 2 or less, such as an empty JSON array "[]", counts as no data
				// and takes the else branch below.
				if (!CommonUtils.isEmpty(infos) && infos.length() > 2) {
					List<BookShopBannerBean> officialList = JsonUtils2.fromJson(infos, new TypeToken<ArrayList<BookShopBannerBean>>() {}.getType());
					if(officialList != null && !officialList.isEmpty()){
						// 刷新的情况
						if (refreshMode == 2) {
							//刷新
							adapter.clearItems();
							refreshView.onHeaderRefreshComplete();
						} else if(refreshMode == 3){
							refreshView.onFooterRefreshComplete();
						}
						adapter.addItems(officialList);
						adapter.notifyDataSetChanged();
						if(refreshMode == 3){
							// Example: after adding a page of 20 to 20 existing rows, getCount is
							// 40 and the selection goes to 40 - 20 + 1 = 21.
							listView.setSelection(adapter.getCount() - officialList.size() + 1);// 定位到刚加载完成的那一条
						}
					}else{
						// 刷新的情况
						if (refreshMode == 2) {
							refreshView.onHeaderRefreshComplete();
						} else if (refreshMode == 3) {
							refreshView.onFooterRefreshComplete();
						}
					}
					// A page shorter than 20, including an empty or unparsable one, is taken as
					// the last: the footer is attached and shown and finish is set true. A full
					// page of 20 detaches the footer and clears finish.
					if (officialList == null || officialList.size() == 0 ||
							officialList.size() < 20) {
						if (!footerAdded) {
							footerAdded = true;
							listView.addFooterView(footerView, null, false);
						}
						footerView.setVisibility(View.VISIBLE);
						refreshView.finish = true;
					} else {
						footerView.setVisibility(View.GONE);
						if (footerAdded) {
							footerAdded = false;
							listView.removeFooterView(footerView);
						}
						refreshView.finish = false;
					}
				} else {
					// 没有新的内容
					if (!footerAdded) {
						footerAdded = true;
						listView.addFooterView(footerView, null, false);
					}
					footerView.setVisibility(View.VISIBLE);
					refreshView.finish = true;
					if (refreshMode == 2) {
						refreshView.onHeaderRefreshComplete();
					} else if (refreshMode == 3) {
						refreshView.onFooterRefreshComplete();
					}
				}
			}
			}catch(Exception e){
				e.printStackTrace();
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page number is advanced before the request is sent.
		refreshMode = 3;
		pageNo++;
		requestList();
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshMode = 2;
		pageNo = 1;
	    // Cleared so the new page-1 load starts with the refresh view not marked finished.
	    refreshView.finish = false;
	    requestList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 20 reloads from page one through the adapter; code 22 removes selectedPosition only
		// when the result carries isDelete true and a position is pending.
		if(requestCode==20){
			adapter.clearItems();
			adapter.notifyDataSetChanged();
			pageNo =1;// 帖子列表起始索引
			requestList();
		}else if(requestCode==22){
			boolean deleted = false;
			if(data!=null){
				deleted = data.getBooleanExtra("isDelete", false);
			}
			if(deleted && selectedPosition!=-1 && adapter!=null){
				adapter.removeItem(selectedPosition);
				selectedPosition =-1;
				adapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Clickable text span that opens DiscussBookSearchActivity with the book name from its
	 * ExtendInfoBean, drawn without underline on a white background.
	 */
	class BookSpan extends ClickableSpan implements View.OnClickListener{
		private ExtendInfoBean info;
		public BookSpan(ExtendInfoBean string) {
			this.info = string;
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false); // 去除超链接的下划线
			ds.bgColor = Color.parseColor("#ffffff");
		}
		@Override
		public void onClick(View widget) {// 点击事件
			Intent intent = new Intent(RingOfficialActivity.this,DiscussBookSearchActivity.class);
			intent.putExtra("bookName", info.name);
			startActivity(intent);
		}
	}
	class OfficialAdapter extends BaseAdapter{
		/**
		 * The constructor replaces this initial list with the one passed in, so the adapter works
		 * on the activity's items list directly.
		 */
		private List<BookShopBannerBean> items = new ArrayList<BookShopBannerBean>();//数据源list2
		public OfficialAdapter(List<BookShopBannerBean> items){
			this.items = items;
		}
		public void addItems(List<BookShopBannerBean> list){
			items.addAll(list);
			notifyDataSetChanged();
		}
		public void clearItems(){
			items.clear();
		}
		public void removeItem(int list){
			items.remove(list);
		}
		public void insertItem(BookShopBannerBean info){
			items.add(0,info);
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null instead of throwing.
			if (position < 0 || position >= items.size()) {
				return null;
			}
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final BookShopBannerBean bean = items.get(position);
			ViewHolder holder;
			// Each row is inflated once and its child views are cached in a ViewHolder stored as
			// the tag; recycled rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(RingOfficialActivity.this, R.layout.official_mother_change_item, null);
				holder.icon = (CircleImageView) convertView.findViewById(R.id.item_icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.itemTime = (TextView) convertView.findViewById(R.id.item_time);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.verifiedIcon = (ImageView) convertView.findViewById(R.id.item_icon_v);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Any failure, such as a noticetime in another format, is printed and the rest of this
			// row's binding is skipped.
			try {
				holder.name.setText(CommonUtils.toDisplayText(bean.screenname));
				// noticetime is parsed as yyyy-MM-dd HH:mm:ss and shown as the date only; an empty
				// value leaves a recycled row's earlier date text in place.
				if (!CommonUtils.isEmpty(bean.noticetime)) {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date curDate = formatter.parse(bean.noticetime);
					SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
					String mTimeRender = formatter2.format(curDate);
					holder.itemTime.setText(mTimeRender);
				}
				setBadgeBackground(bean.usertype, holder.verifiedIcon);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleBannerClick(RingOfficialActivity.this, bean, null);
					}
				});
				holder.title.setText(bean.title);
				RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
				// The image spans the screen width less 44dp at a 626:350 ratio; e.g. a 1080px
				// screen at density 3 gives 1080 - 132 = 948 wide and 948 * 350 / 626 = 530 high
				// by integer division.
				int imageWidth = (screenWidth-DensityUtils.dipToPx(RingOfficialActivity.this, 44.0F));
				parms.height = imageWidth * 350/626;
				parms.width = imageWidth ;
				holder.image.setLayoutParams(parms);
				imageLoader.displayImage(bean.imageurl, holder.image, imageOptions,null);
				imageLoader.displayImage(bean.profileimageurl, holder.icon, headerImageOptions,null);
				holder.icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the notice author's detail page by noticeuserid, using the list's
						// context.
						Intent i = new Intent(parent.getContext(),TalentDetailActivity.class);
						i.putExtra("userid",bean.noticeuserid);
						startActivity(i);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		class ViewHolder {
			public CircleImageView icon;// 用户头像
			public TextView name,itemTime,time;// 用戶名 时间
			public TextView title;// 内容
			public ImageView verifiedIcon, image;
	    }
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key mirrors the back button: finish, post "103", and return true so the default
	    // back handling does not also run.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	finish();
			EventBus.getDefault().post("103");
			return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
