/*
 * Shows a paged list of hot topics from the server, where the user can pull down to reload from
 * page one or pull up to append the next page. onHeaderRefresh and onFooterRefresh set refreshMode
 * and pageNo, then loadTopics posts a JSON request tagged with request type 27. onRequestSuccess
 * or onRequestFailed then completes the matching pull indicator and updates TopicAdapter. Pages
 * hold 20 items, and an empty reply or one with fewer than 20 topics is treated as the last page:
 * the footer view is shown and pullRefreshView.finish is set to true. Tapping a row opens
 * CommunityBlogActivity for that topic.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.HotTopicBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.widget.PullToRefreshView;
import com.android.comicsisland.widget.PullToRefreshView.OnFooterRefreshListener;
import com.android.comicsisland.widget.PullToRefreshView.OnHeaderRefreshListener;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreTopicActivity extends BaseActivity implements OnClickListener, OnFooterRefreshListener,OnHeaderRefreshListener {
	//title
	private TextView titleView;
	//list
	private ListView listView;

	/**
	 * Footer row attached under the list with no data and not selectable; it is shown once the
	 * last page has been reached.
	 */
	private View footerView;
	
	private PullToRefreshView pullRefreshView; // 上拉下拉刷新
	/**
	 * True while footerView is attached to listView; each add checks it is false and each remove
	 * checks it is true, so the footer is not attached twice or removed when absent.
	 */
	private boolean footerShown = false;
	/**
	 * 1 for the first load from onCreate, 2 for a pull-down reload, 3 for a pull-up next page; the
	 * reply handlers use it to choose which indicator to complete and whether to clear the list or
	 * append to it.
	 */
	private int refreshMode =  1;
	
	private DisplayImageOptions loadingOptions;
	private DisplayImageOptions imageOptions;
	
	/**
	 * Page number sent with the next request, starting at 1.
	 */
	private int pageNo = 1;//当前页码
	private TopicAdapter adapter; // 数据适配器
	public DatabaseOperator dbManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_topic);
		dbManager = DatabaseOperator.getInstance(getApplicationContext());
		dbManager.open();
		ImageOptionsBuilder loadingOptionsBuilder = new ImageOptionsBuilder();
		loadingOptions = loadingOptionsBuilder.buildOptionsWithScaleType(R.drawable.loading_bookrack,true,
				ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.log_icon_normal)
			.showImageOnFail(R.drawable.log_icon_normal)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
		initViews();
		adapter = new TopicAdapter();
		listView.setAdapter(adapter);
		// The first load runs with refreshMode 1, so its reply appends to the empty adapter and
		// completes no pull indicator.
		loadTopics();
		
	}

	@Override
	protected void onRequestFailed(Throwable arg0, String arg1, int requestType,String b) {
		super.onRequestFailed(arg0, arg1, requestType,b);
		switch (requestType) {
		// Request type 27 is the topic list; on failure, further pull-up loads are stopped through
		// finish and whichever pull indicator is running is closed.
		case 27://主题列表

			pullRefreshView.finish = true;
			if(refreshMode == 2) {
				pullRefreshView.onHeaderRefreshComplete();
			}else if (refreshMode == 3){
				pullRefreshView.onFooterRefreshComplete();
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	 private Button backButton = null;;
	@SuppressLint("InflateParams") 
	public void initViews(){
		titleView=(TextView)findViewById(R.id.title);
		titleView.setText(getString(R.string.ground_hot_topic));
		titleView.setCompoundDrawables(null,null,null,null);
		
		backButton=(Button)findViewById(R.id.back);
		backButton.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.listview);
	    footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss,null);  // 加载底部刷新页面
	    // Attached once here and then hidden, with footerShown set to match, so later reply
	    // handling knows the footer is already present.
	    listView.addFooterView(footerView,null,false);
	    footerView.setVisibility(View.GONE);
	    footerShown = true;
	    
	    pullRefreshView  = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
  		pullRefreshView.setOnHeaderRefreshListener(this);
  		pullRefreshView.setOnFooterRefreshListener(this);	
  		// Seeds the header's last-updated label with the current time in the device locale's
  		// format.
  		pullRefreshView.setLastUpdated(new Date().toLocaleString());
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		
		default:
			break;
		}
	}
	
	
	//加载主题贴子
		private void loadTopics() {
			// Without a network the request is skipped, but the refresh state is closed out the
			// same way as in onRequestFailed, so the pull indicator stops.
			if(CommonUtils.isNetworkAvailable(this)){
				JSONObject jsonObj=new JSONObject();
				try {
					// The body is posted as JSON text: type "3", the 1-based page number, a page
					// size of 20 that matches the last-page check in onRequestSuccess, and the
					// user id, or an empty string when uid is null.
					jsonObj.put("type", "3");
					jsonObj.put("pageno", pageNo); //页码,从1开始
					jsonObj.put("pagesize", "20"); //每页条数
					jsonObj.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// extraParams is cleared so that parameters left over from an earlier request are
				// not sent with this one.
				extraParams.clear();
				// The reply arrives in onRequestSuccess or onRequestFailed with request type 27.
				requestWithAuthCheck(ApiConstants.API_BASE_URL + ApiConstants.TOPIC_LIST_PATH, jsonObj.toString(), true, 27);
			}else{
				Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
				
				pullRefreshView.finish = true;
				if(refreshMode == 2) {
					pullRefreshView.onHeaderRefreshComplete();
				}else if (refreshMode == 3){
					pullRefreshView.onFooterRefreshComplete();
				}
				
			}
		}
		
	@Override
	protected void onRequestSuccess(String result, int requestType) {
		super.onRequestSuccess(result, requestType);
		if(result == null){
			showToast("Please try again later.", Toast.LENGTH_SHORT);
		}else{
			try {
				String code = CommonUtils.getJsonValue(result, "code");
				if("200".equals(code)){
					switch (requestType) {
					case 27:
						String info = CommonUtils.getJsonValue(result, "info");
						// An empty info, or one of two characters or fewer such as an empty JSON
						// array "[]", means there are no more topics: the footer is shown, finish
						// is set and the running indicator is closed without touching the list.
						if(CommonUtils.isEmpty(info)||info.length()<=2){
							if(!footerShown ) {
								footerShown = true;
								listView.addFooterView(footerView,null,false);
							}
							footerView.setVisibility(View.VISIBLE);
							pullRefreshView.finish = true;
							if(refreshMode == 2) {
								pullRefreshView.onHeaderRefreshComplete();
							}else if (refreshMode == 3){
								pullRefreshView.onFooterRefreshComplete();
							}
							
						}else{
							Type tempType = new TypeToken<ArrayList<HotTopicBean>>() {}.getType();
							List<HotTopicBean> topics = JsonUtils2.fromJson(info, tempType);
							if(topics!=null&&!topics.isEmpty()){
								// A pull-down replaces the list, so old rows are cleared before
								// the new page is appended; a pull-up keeps them.
								if (refreshMode == 2) {
									adapter.clearTopics();
									pullRefreshView.onHeaderRefreshComplete();
								} else if (refreshMode == 3){
									pullRefreshView.onFooterRefreshComplete();
								}
								
								adapter.addTopics(topics);
								adapter.notifyDataSetChanged();
								
								if (refreshMode == 3) {
									// Positions the list near the start of the new page; for
									// example, with 20 rows loaded before and 20 received,
									// getCount is 40 and the selection is 40 - 20 + 1 = 21.
									listView.setSelection(adapter.getCount() - topics.size() + 1);
								}
							}else{
								if (refreshMode == 2) {
									pullRefreshView.onHeaderRefreshComplete();
								} else if (refreshMode == 3){
									pullRefreshView.onFooterRefreshComplete();
								}
							}
							
							// A full page of 20 or more suggests more pages exist, so the footer
							// is detached and finish is cleared to allow another pull-up; a
							// shorter page re-attaches and shows the footer and sets finish.
							if(topics!=null&&topics.size()!=0
									&&topics.size()>=20){
								footerView.setVisibility(View.GONE);
								
								if(footerShown ) {
									footerShown = false;
									listView.removeFooterView(footerView);
								}
								
								pullRefreshView.finish = false;
							} else {
								if(!footerShown ) {
									footerShown = true;
									listView.addFooterView(footerView,null,false);
								}
								footerView.setVisibility(View.VISIBLE);
								pullRefreshView.finish = true;
								
							}
						}
						
						break;
										
					}
				}else{
					Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
					if (requestType == 27) {
						if (refreshMode == 2) {
							pullRefreshView.onHeaderRefreshComplete();
						} else if (refreshMode == 3){
							// Only a pull-up advanced pageNo, so only that mode steps it back
							// after a non-200 code.
							pageNo--;
							pullRefreshView.onFooterRefreshComplete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	//处理列表上拉操作
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			refreshMode = 3;
			// pageNo is incremented before the request; a failed reply steps it back, and a failed
			// request ends footer loads until a header refresh sets pageNo to 1.
			pageNo++;
			loadTopics();
		}
		
		//处理列表下拉刷新操作
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			refreshMode = 2;
			// A pull-down restarts paging from page 1 and clears finish, so pull-up works again
			// after the last page was reached.
			pageNo = 1;
			pullRefreshView.finish = false;
			loadTopics();
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event){
			// The back key closes the activity directly and consumes the event; other keys get the
			// default handling.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	// 主题适配器
	class TopicAdapter extends BaseAdapter {
		private List<HotTopicBean> topics = new ArrayList<HotTopicBean>();
		public void addTopics(List<HotTopicBean> topics) {
			this.topics.addAll(topics); // 添加新获取的主题数据
			// The adapter notifies the list here, and onRequestSuccess calls notifyDataSetChanged
			// again right after it.
			this.notifyDataSetChanged(); // 通知系统刷新ui
		}
		public void clearTopics() {
			this.topics.clear();
		}
		public void removeTopic(int position) {
			this.topics.remove(position);
		}
		public void addTopic(HotTopicBean topic) {
			this.topics.add(0, topic);
		}
		@Override
		public int getCount() {
			return topics.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions outside the list return null rather than throwing.
			if (position < 0 || position >= topics.size()) {
				return null;
			}
			return topics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup arg2) {
			ViewHolder holder; // 子view的控件
			// Rows are reused through ViewHolder, so the click listener and texts are set again on
			// every call to match this position's topic.
			final HotTopicBean topic = topics.get(position);
			if (convertView == null) {// 未加载过布局时
				holder = new ViewHolder();
				convertView = View.inflate(MoreTopicActivity.this, R.layout.blog_topic_list_item, null);
				holder.blankView = convertView.findViewById(R.id.blankView);
				holder.topicView = (TextView) convertView.findViewById(R.id.topic);
				holder.createTopicView = (TextView) convertView.findViewById(R.id.createTopic);
				convertView.setTag(holder); // 保存view中的所有控件
			} else {
				holder = (ViewHolder) convertView.getTag(); // 获取view中已保存的控件
			}
			try {
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the topic's posts in CommunityBlogActivity with type "4", the
						// topic id, and the topic content as the title.
						Intent intent = new Intent(MoreTopicActivity.this, CommunityBlogActivity.class);
						intent.putExtra("type", "4");
						intent.putExtra("topicid", topic.id);
						intent.putExtra("title", topic.content);
						startActivity(intent);
				}
				});
				holder.blankView.setVisibility(View.GONE);
				holder.topicView.setText(topic.content);
				// Fills the join-count format string with the topic's blogcount.
				holder.createTopicView.setText(String.format(getString(R.string.topic_join_count), topic.blogcount));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder {
			public View blankView;
			public TextView topicView;
			public TextView createTopicView;
		}
	}

}
