/*
 * Shows a list of topic cards from the server, each with a cover image and a name, and opens a
 * detail screen when a card is tapped. onCreate builds the image options, wires the views, then
 * calls loadTopics, which sends a request only when the network is available. The response arrives
 * in onRequestSuccess, which parses the "specials" array with Gson and appends it to TopicAdapter.
 * A pull on the header sets refreshFlag to 2, so later non-empty responses clear the list before
 * appending, and every branch except a thrown exception closes the header refresh. TopicItemHolder
 * caches row views for reuse.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.bean.TopBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.widget.PullToRefreshView;
import com.android.comicsisland.widget.RoundedImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TabTopicActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,PullToRefreshView.OnHeaderRefreshListener{
	private ImageView backView;
	private ListView listView;
	private ViewGroup rootView;
	private TopicAdapter adapter;
	private PullToRefreshView refreshView;
	private DisplayImageOptions imageOptions;
    /**
     * Starts at 1 for the first load; onHeaderRefresh sets it to 2, and from then on each response
     * is handled as a refresh that replaces the list rather than extending it.
     */
    private int refreshFlag = 1;
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabtopic);
		// A white color is shown while loading, for an empty URI and on failure; images are cached
		// in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.whites)
		.showImageForEmptyUri(R.color.whites)
		.showImageOnFail(R.color.whites).cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		// adapter and refreshView must exist before the request goes out, because the response
		// handler uses both.
		initViews();
		loadTopics();
	}

	private void initViews(){
		backView = (ImageView) findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rootView = (ViewGroup) findViewById(R.id.rootView);
		listView = (ListView) findViewById(R.id.mlistview);
		listView.setOnItemClickListener(new TopicItemClickListener());
		listView.setDividerHeight(0);
		listView.setOnScrollListener(this);
		adapter = new TopicAdapter();
		listView.setAdapter(adapter);
		refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.finish =true;
		refreshView.setUpdateVisible(false);
	}

	private void loadTopics() {
		if (CommonUtils.isNetworkAvailable(this)) {
			// extraParams is the inherited map of request parameters, so it is cleared first to
			// keep values from an earlier request out of this one; retype is the only parameter
			// sent.
			extraParams.clear();
			extraParams.put("retype", "2");
			sendRequest(ApiConstants.API_BASE_URL
					+ ApiConstants.RECOMMEND_SPECIAL_PATH, false, -1);
		}
	}
	@Override
	protected void onRequestSuccess(String json, int requestType){
		super.onRequestSuccess(json,requestType);
        // A null body shows a toast and closes a running header refresh.
        if (json==null){
            showToast("Please try again later.", 0);
            if (refreshFlag == 2){
            	refreshView.onHeaderRefreshComplete();
            }
        }else {
            try {
                String code = CommonUtils.getJsonValue(json, "code");
                // The code is compared as a string, so a missing code value simply fails the check
                // instead of throwing.
                if("200".equals(code)){
                    String info = CommonUtils.getJsonValue(json, "info");
                    // Requiring more than two characters rejects values like "{}" or "[]", which
                    // have length 2 and hold nothing to parse.
                    if (!TextUtils.isEmpty(info) && info.length() > 2) {
                        String specials = CommonUtils.getJsonValue(info, "specials");
                        if (!TextUtils.isEmpty(specials) && specials.length() > 2) {
                        	// The anonymous TypeToken subclass keeps the generic element type, so
                        	// Gson builds TopBean objects rather than untyped maps.
                        	Type typeArray = new TypeToken< ArrayList<TopBean> >(){}.getType();
                            ArrayList<TopBean> list = new Gson().fromJson(specials, typeArray);
                            if (list!=null && !list.isEmpty() && adapter!=null){
                            	// In refresh mode the old items are cleared before the new ones
                            	// are added, otherwise each pull would append a second copy of the
                            	// list.
                            	if (refreshFlag == 2){
                                	adapter.clearTopics();
                                	refreshView.onHeaderRefreshComplete();
                                }
                            	adapter.addTopics(list);
                            	adapter.notifyDataSetChanged();
                            }else {
                            	if (refreshFlag == 2){
                                	refreshView.onHeaderRefreshComplete();
                                }
							}
                        }else{
                            // This runs only when the specials array is missing or empty; a
                            // non-200 code or an empty info value is handled below.
                            refreshView.finish = true;
                        	if (refreshFlag == 2){
                            	refreshView.onHeaderRefreshComplete();
                            }
                        }
                    }else if (refreshFlag == 2){
                    	refreshView.onHeaderRefreshComplete();
                    }
                }else if (refreshFlag == 2){
                	refreshView.onHeaderRefreshComplete();
                }
            }catch (Exception e){
                // A parse failure is only printed; the adapter keeps whatever it already showed.
                e.printStackTrace();
            }
        }
    }
	@Override
	public void onClick(View v) {
		// checkConnected opens the system network settings and repeat retries the topic request;
		// any other id is ignored.
		switch (v.getId()) {
			  case R.id.checkConnected:
				NetworkSettingsUtils.openNetworkSettings(this);
				break;
			case R.id.repeat:
				loadTopics();
				break;
			default:
				break;
		}
	}

	/**
	 * Required by OnScrollListener, which is registered in initViews; scroll state changes trigger
	 * nothing.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Scroll position is not used; the list loads everything in one request.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The flag is set before the request so the response handler knows to clear the old items.
		refreshFlag = 2;
		refreshView.finish=true;
		if (CommonUtils.isNetworkAvailable(this)) {
			loadTopics();
		} else {
			// With no network no request is sent and no response will come, so the header is
			// closed at once.
			refreshView.onHeaderRefreshComplete();
		}
	}
	
	/**
	 * Holds the topics in display order; addTopics appends, and the caller must call
	 * notifyDataSetChanged afterwards for the list to redraw.
	 */
	class TopicAdapter extends BaseAdapter {
		private List<TopBean> topics = new ArrayList<TopBean>();

		public void clearTopics() {
			topics.clear();
		}

		public void addTopics(List<TopBean> topics) {
			this.topics.addAll(topics);
		}

		@Override
		public int getCount() {
			return topics.size();
		}

		@Override
		public Object getItem(int position) {
			return topics.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row index doubles as the id; items have no stable id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopicItemHolder holder;
			TopBean topic = topics.get(position);
			// A row layout is inflated only when the list has no recycled view to give back; the
			// holder stored in its tag lets reused rows skip the findViewById lookups.
			if (convertView == null) {
				holder = new TopicItemHolder();
				convertView = View.inflate(TabTopicActivity.this,
						R.layout.listview_huodong_item, null);
				holder.image = (RoundedImageView) convertView.findViewById(R.id.imageview);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (TopicItemHolder) convertView.getTag();
			}
			holder.nameView.setText(topic.name);
			// The cover spans the screen width minus 30dp and keeps a 2.5:1 ratio; for example a
			// 1080px screen at density 3 gives 1080 - 90 = 990px wide and 990 / 2.5 = 396px high.
			int width = screenWidth - DensityUtils.dip2px(TabTopicActivity.this, 30);
			ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
            lp.width = width;
            lp.height = (int)(width / 2.5);
            holder.image.setLayoutParams(lp);
			imageLoader.displayImage(topic.coverurl, holder.image, imageOptions, null);
			return convertView;
		}
	}
	/**
	 * Tag object kept on each row view so a recycled row reuses its image and name views.
	 */
	class TopicItemHolder{
        public RoundedImageView image;
        public TextView nameView;
    }

	/**
	 * Opens TopicDetailActivity with type "2", the topic's specialid as keyword, its name under
	 * the key "tittle" and isTopicDetail set to true.
	 */
	class TopicItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list has no header view, so the clicked position is also the index into the
			// adapter's topics.
			TopBean item = (TopBean) adapter.getItem(position);
			Intent TopicIntent = new Intent(TabTopicActivity.this,TopicDetailActivity.class);
			TopicIntent.putExtra("type", "2");
			TopicIntent.putExtra("keyword", item.specialid);
			TopicIntent.putExtra("tittle", item.name);
            TopicIntent.putExtra("isTopicDetail",true);
			startActivity(TopicIntent);
		}
	}
}
