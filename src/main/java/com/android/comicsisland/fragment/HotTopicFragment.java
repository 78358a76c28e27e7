/*
 * Shows a paged list of topics for the topic type given in the fragment's "id" argument, fetched
 * 20 at a time over the network, and opens CommunityBlogActivity for a tapped topic.
 * onActivityCreated wires up the list, footer and pull-to-refresh and starts the first load. A
 * header pull reloads page 1, and a footer pull requests the next page. The shared fields
 * refreshMode and pageNo tell finishQuery and failQuery whether to replace or append rows and
 * which refresh indicator to stop. The footer view is attached and shown after a short page, and
 * detached after a full one.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.CommunityBlogActivity;
import com.android.comicsisland.bean.HotTopicBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.widget.PullToRefreshView;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *地球话题fragment
 */
public class HotTopicFragment extends BaseFragment implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener  {
	private ListView listView;
	private HotTopicAdapter adapter;
	private PullToRefreshView refreshView;
	public DatabaseOperator loader;
	/**
	 * Tracks whether footerView is currently in listView, so it is never added or removed twice;
	 * onActivityCreated attaches it right away.
	 */
	private boolean footerAttached = false;
	private View footerView; //列表底部view
	/**
	 * Set by the refresh callbacks before each request and read again when the response arrives;
	 * mode 1 has no indicator to stop.
	 */
	private int refreshMode = 1; //刷新方式 1 首次加载，2下拉刷新 ，3 上划加载
	/**
	 * One-based page index sent as "pageno".
	 */
	private int pageNo = 1;
	private String topicId;

	private Button moreButton = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ground_topic_fragment, container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listView = (ListView) getView().findViewById(R.id.listview);
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view_discuss, null);
		// Added before the adapter is set and kept hidden until a short page arrives.
		listView.addFooterView(footerView, null, false);
		footerView.setVisibility(View.GONE);
		footerAttached = true;
		
		refreshView = (PullToRefreshView) getView().findViewById(R.id.pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setLastUpdated(new Date().toLocaleString());

		adapter = new HotTopicAdapter();
		listView.setAdapter(adapter);

		Bundle args = getArguments();
		// Without arguments topicId stays null and nothing loads until the user pulls.
		if(args != null){
			topicId = args.getString("id");
			loadTopics();
		}

	}

	/**
	 * Builds the JSON request body from the current pageNo, a fixed page size of 20 and topicId.
	 * When offline it shows a toast, marks the list finished and stops whichever indicator is
	 * active.
	 */
	private void loadTopics() {
		if (CommonUtils.isNetworkAvailable(getActivity())){
			JSONObject content = new JSONObject();
			try{
				content.put("type","4");
				content.put("pageno",pageNo);
				content.put("pagesize","20");
				content.put("topictypeid",topicId);
			}catch(JSONException e){
				e.printStackTrace();
			}
			reqParam.clear();
			// 27 is the operation id passed back to finishQuery and failQuery, where case 27
			// handles this list.
			exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.TOPIC_LIST_PATH, content.toString(), true, 27);
		} else {
			Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			refreshView.finish = true;
			if(refreshMode == 2){
				refreshView.onHeaderRefreshComplete();
			}else if(refreshMode == 3){
				refreshView.onFooterRefreshComplete();
			}
		}
	}

	@Override
	protected void finishQuery(String response, int optId) {
		super.finishQuery(response, optId);
		// A null response leaves the rows and pageNo unchanged and only stops the active
		// indicator.
		if (response == null) {
			showMsg("Please try again later.", Toast.LENGTH_SHORT);
			if(refreshMode == 2){
				refreshView.onHeaderRefreshComplete();
			}else if(refreshMode == 3){
				refreshView.onFooterRefreshComplete();
			}
			return;
		}
		try {
			String code = CommonUtils.getJsonValue(response, "code");
			if ("200".equals(code)) {
				switch (optId) {
					case 27:
						String info = CommonUtils.getJsonValue(response, "info");
						// An info value of two or fewer characters, such as an empty array "[]",
						// counts as having no more data: the footer is shown and finish is set.
						if (CommonUtils.isEmpty(info) || info.length()<=2) {
							if(!footerAttached){
								footerAttached = true;
								listView.addFooterView(footerView, null, false);
							}
							footerView.setVisibility(View.VISIBLE);
							refreshView.finish = true;
							if(refreshMode == 2){
								refreshView.onHeaderRefreshComplete();
							}else if(refreshMode == 3){
								refreshView.onFooterRefreshComplete();
							}
							return;
						}
						List<HotTopicBean> list = JsonUtils2.parseList(info,new TypeToken<ArrayList<HotTopicBean>>() {}.getType());
						if(list==null || list.isEmpty()){
							if(refreshMode == 2){
								refreshView.onHeaderRefreshComplete();
							}else if(refreshMode == 3){
								refreshView.onFooterRefreshComplete();
							}
						}else{
							// A header refresh replaces all rows with page 1, and a footer refresh
							// appends the page after the existing rows.
							if(refreshMode == 2){
								adapter.clearTopics();
								refreshView.onHeaderRefreshComplete();
							}else if(refreshMode == 3){
								refreshView.onFooterRefreshComplete();
							}
							adapter.addTopics(list);
							adapter.notifyDataSetChanged();
							if(refreshMode==3){
								// Scrolls to the first new row, for example 20 old rows plus 20
								// new gives 40 - 20 + 1 = 21.
								listView.setSelection(adapter.getCount()-list.size()+1);
							}
						}
						
						// A page shorter than 20 is the last one. A full page of 20 detaches the
						// footer and clears finish so another footer pull can load more.
						if(list == null||list.size()==0||list.size()<20){
							if(!footerAttached){
								footerAttached = true;
								listView.addFooterView(footerView, null, false);
							}
							footerView.setVisibility(View.VISIBLE);
							refreshView.finish = true;
						}else{
							footerView.setVisibility(View.GONE);
							if(footerAttached){
								footerAttached = false;
								listView.removeFooterView(footerView);
							}
							refreshView.finish = false;
						}
						break;
				}

			} else {
				// Any code other than "200" only shows the network error and stops the indicator.
				// pageNo keeps its current value.
				Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
				if(refreshMode == 2){
					refreshView.onHeaderRefreshComplete();
				}else if(refreshMode == 3){
					refreshView.onFooterRefreshComplete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void failQuery(Throwable error, String content, int optId, String url) {
		super.failQuery(error, content, optId, url);
		if(refreshMode == 2){
			refreshView.onHeaderRefreshComplete();
		}else if(refreshMode == 3){
			// The failed page is requested again by the next footer refresh.
			pageNo--;
			refreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshMode = 3;
		// Incremented before the request is sent.
		pageNo++;
		loadTopics();
	}



	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshMode = 2;
		pageNo=1;
		// Clears finish so loading by footer pull works again after the list had reached its end.
		refreshView.finish = false;
		loadTopics();
	}

	class HotTopicAdapter extends BaseAdapter {
		private List<HotTopicBean> topics = new ArrayList<HotTopicBean>();
		/**
		 * Appends and notifies; finishQuery calls notifyDataSetChanged again after this.
		 */
		public void addTopics(List<HotTopicBean> topics) {
			this.topics.addAll(topics);
			notifyDataSetChanged();
		}
		public void clearTopics(){
			this.topics.clear();
		}
		public void removeTopic(int pos) {
			this.topics.remove(pos);
		}

		public void addTopicAtTop(HotTopicBean bean) {
			this.topics.add(0, bean);
		}

		@Override
		public int getCount() {
			return topics.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for positions outside the list, including the footer row's position.
			return position < 0 || position >= topics.size() ? null : topics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reads the topic directly, so position must be below getCount().
			final HotTopicBean topic= topics.get(position);
			ViewHolder viewHolder = null;
			// Inflates a row and caches its views in a ViewHolder tag, or reuses the holder of a
			// recycled row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.blog_topic_list_item, null);
				viewHolder.blankView = convertView.findViewById(R.id.blankView);
				viewHolder.topicView = (TextView) convertView .findViewById(R.id.topic);
				viewHolder.createTopicView = (TextView) convertView.findViewById(R.id.createTopic);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}


			try {
				
				// The listener is set on every bind so a recycled row opens the topic it now
				// shows. The activity gets type "4", the topic id, and the topic content as its
				// title.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),CommunityBlogActivity.class);

						intent.putExtra("type", ""+4);
						intent.putExtra("topicid", topic.id);
						intent.putExtra("title", topic.content);

						startActivity(intent);
					}
					
				});

				viewHolder.blankView.setVisibility(View.GONE);

				viewHolder.topicView.setText(topic.content);
				// Fills the topic_join_count string resource with the topic's blog count.
				viewHolder.createTopicView.setText(String.format(getString(R.string.topic_join_count), topic.blogcount));

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
		
		class ViewHolder {
			public  View blankView;
			public TextView topicView;
			public TextView createTopicView;
		}
	}
}
