/*
 * Shows a list that starts with one fixed entry, followed by discussion entries fetched from the
 * server for the books marked in the local MY_COLLECTION table. onCreate opens the database,
 * builds the views and adapter, then loadCollectionIds fills bigBookIds and loadDiscussPage posts
 * them as JSON. onRequestSuccess appends the parsed beans to discussItems, the list that
 * CommunityAdapter renders and ItemClickListener reads. A reload clears discussItems before
 * refetching; it is started by an EventBus string "1" or by the retry button.
 */
package com.android.comicsisland.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.BookRackDiscussBean;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.CommunityDiscussBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener{

	private ArrayList<BookShopBannerBean> bannerList = new ArrayList<>();
	private ListView listView;
	private CommunityAdapter adapter;
	private List<CommunityDiscussBean> discussList = new ArrayList<>();
	private Button backButton;
	private View footerView;
	private TextView moreText;
	private ProgressBar progressBar;
	private String fromSource;
	/**
	 * Time of the last banner tap in milliseconds, used by onClick to drop taps that come less
	 * than 1000 ms apart.
	 */
	private Long lastClickTime = 0L;
	/**
	 * Position of the last visible row, recomputed on every scroll.
	 */
	private int visibleIndex = 0;
	private int currentPage = 0;
	private DatabaseOperator dbHelper6;
	/**
	 * BIGMID values of collected books, newest readtime first; they become the request body.
	 */
	private List<String> bigBookIds = new ArrayList<>();
	private ViewGroup notConnectLayout;
	private Button repeatButton;
	private TextView checkConnectedText;
	/**
	 * Backs the adapter; after any reload, index 0 holds the fixed entry added by loadDiscussPage.
	 */
	private List<BookRackDiscussBean> discussItems = new ArrayList<>();
	private DisplayImageOptions collectionOptions;
	private DisplayImageOptions landOptions;
	private DisplayImageOptions nobgOptions;
	private DisplayImageOptions collectOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community);
		dbHelper6=DatabaseOperator.getInstance(CommunityActivity.this);
		// The database must be open before loadCollectionIds runs its query.
		dbHelper6.open();
		collectionOptions=new ImageOptionsBuilder().buildDiskCacheOptions(R.drawable.loading_bookrack);
		landOptions=new ImageOptionsBuilder().buildDiskCacheOptions(R.drawable.loading_land);
		nobgOptions=new ImageOptionsBuilder().buildDiskCacheOptions(R.drawable.login_nobg);
		collectOptions = new ImageOptionsBuilder().buildOptionsWithDiskFlag(R.drawable.no_collect, true, false);
		// initViews must run before loadDiscussPage, which calls adapter.notifyDataSetChanged and
		// touches progressBar, moreText and listView.
		initViews();
		loadCollectionIds();
		loadDiscussPage(currentPage);
		fromSource=getIntent().getStringExtra("ad");
		// Registering lets onEventMainThread receive posts; onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	/**
	 * Starts a fresh list: empties discussItems, resets currentPage and rebuilds bigBookIds from
	 * rows with FIRST = 1. A query exception is only printed, so the id list may be partial or
	 * empty.
	 */
	private void loadCollectionIds() {
		bigBookIds.clear();
		discussItems.clear();
		currentPage = 0;
		Cursor cursor6=null;
		try {
			cursor6=dbHelper6.rawQuery("select * from MY_COLLECTION where FIRST = 1 order by readtime desc", null);
			while (cursor6.moveToNext()) {
				String id=cursor6.getString(cursor6.getColumnIndex("BIGMID"));
				bigBookIds.add(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The cursor is closed in finally, whether the loop ended normally or threw.
			if (cursor6!=null) {
				cursor6.close();
			}
		}
	}

	/**
	 * Always appends the fixed entry first, so it shows even when no request is made. It then
	 * posts a body such as {"bigBookids":["a","b"]} tagged with request code 22.
	 */
	private void loadDiscussPage(int page) {
		BookRackDiscussBean bookRackDiscussBean = new BookRackDiscussBean("0", "⊙ 3⊙ 探索神龙的漫画金库", "0", "0", "漫画书单区");
		discussItems.add(bookRackDiscussBean);
		adapter.notifyDataSetChanged();
		JSONObject obj = new JSONObject();
		JSONArray arrayObj = new JSONArray();
		for (int i = 0; i< bigBookIds.size(); i++){  
			arrayObj.put(bigBookIds.get(i));
		}
		try {
			obj.put("bigBookids", arrayObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// With no ids, no request is sent: the spinner is hidden and the footer is removed,
		// leaving only the fixed entry.
		if (arrayObj.length()>0){
			postRawBody(ApiConstants.API_BASE_URL + ApiConstants.BOOKRACK_DISCUSS_PATH, obj.toString(), false, 22);
		}else {
			progressBar.setVisibility(View.GONE);
			if (bigBookIds.size() > 0) {
				moreText.setText(getResources().getString(R.string.load_all));
			}else {
				listView.removeFooterView(footerView);
			}
		}
	}

	@Override
	protected void onRequestFailed(Throwable error, String strMsg, int statusCode, String requestUrl) {
		super.onRequestFailed(error, strMsg, statusCode, requestUrl);
		// Only status code 12 reveals the offline panel; other failures leave it as it was.
		if (statusCode==12 && notConnectLayout!=null){
			notConnectLayout.setVisibility(View.VISIBLE);
		}
	}

	// 获取数据成功
	@Override
	protected void onRequestSuccess(String result, int urlCode) {
		super.onRequestSuccess(result, urlCode);
		// Any successful response hides the offline panel, even when the body is null or its code
		// is not "200".
		notConnectLayout.setVisibility(View.GONE);
		if (result == null) {
			showToast("Please try again later.", 0);
		} else if ("200".equals(CommonUtils.getJsonValue(result, "code"))) {
			switch (urlCode) {
			case 22:
				try {
					String discussString = CommonUtils.getJsonValue(result,"info");
					// The length check skips a bare "[]", which is two characters.
					if (!TextUtils.isEmpty(discussString) && discussString.length() > 2) {
						Type listType = new TypeToken<ArrayList<BookRackDiscussBean>>(){}.getType();     
						Gson gson=new Gson();
						ArrayList<BookRackDiscussBean> discussBeans =new ArrayList<BookRackDiscussBean>();
						discussBeans = gson.fromJson(discussString, listType);
						// Beans are appended after the fixed entry. For example, 3 ids answered
						// with 3 beans give 4 rows, and the footer is dropped because the list is
						// complete.
						if (discussBeans != null && !discussBeans.isEmpty()) {
							discussItems.addAll(discussBeans);
							adapter.notifyDataSetChanged();
							progressBar.setVisibility(View.GONE);
							moreText.setText(getResources().getString(R.string.load_all));
							// The count check avoids removing a footer that is already gone; any
							// removal error is only printed.
							if (listView.getFooterViewsCount() > 0) {
								try {
									listView.removeFooterView(footerView);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	
	/**
	 * Shows the first banner's imageurl and does nothing when the list is null or empty or the
	 * view is null.
	 */
	private void loadBannerImage(ArrayList<BookShopBannerBean> bannerList,ImageView bannerImageView,DisplayImageOptions diOptions) {
		if (bannerList != null && !bannerList.isEmpty() && bannerImageView != null) {
			String bannerImageUrl = bannerList.get(0).imageurl;
			imageLoader.displayImage(bannerImageUrl, bannerImageView, diOptions, null);
		}
	}

	/**
	 * Delivered on the main thread. The string "1" triggers a full reload: ids are re-read from
	 * the database, then the list is refetched. Other strings are ignored.
	 */
	public void onEventMainThread(String msg){
		if ("1".equals(msg)){
			discussItems.clear();
			loadCollectionIds();
			loadDiscussPage(currentPage);
		}
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Sizes a two-column card: width = (screenWidth − 26dp − 14dp) / 2, height keeps a 318:200
	 * ratio. At 1080 px and density 3 this is (1080 − 78 − 42) / 2 = 480 px wide, and 200 × 480 /
	 * 318 = 301 px tall in integer math. The results stay in locals.
	 */
	private void initBannerSize() {
		int paddingSize = DensityUtils.dip2px(this, 13*2);
		int middleSize = DensityUtils.dip2px(this, 7*2);
		int width = (screenWidth-paddingSize-middleSize)/2;
		int height = 200*width/318;
	}

	public void initViews(){
		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
		notConnectLayout = (ViewGroup) findViewById(R.id.notConnect);
		repeatButton =(Button) findViewById(R.id.repeat);
		repeatButton.setOnClickListener(this);
		checkConnectedText = (TextView) findViewById(R.id.checkConnected);
		SpannableStringBuilder style=new SpannableStringBuilder(getString(R.string.check_connected));
		// Colours characters 5 to 8 of the check_connected string; setSpan throws if that string
		// is shorter than 9 characters.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_4076D0)),5,9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		checkConnectedText.setText(style);
		checkConnectedText.setOnClickListener(this);

		// The footer is inflated once; moreText and progressBar live inside it and are updated by
		// the loaders.
		footerView=LayoutInflater.from(CommunityActivity.this).inflate(R.layout.sort_list_footer_view, null);
		moreText = (TextView) footerView.findViewById(R.id.tvMoreCategory);
		progressBar = (ProgressBar) footerView.findViewById(R.id.progBar);

		listView = (ListView) findViewById(R.id.listview);
		listView.setOnScrollListener(this);
		listView.setDividerHeight(0);
		initBannerSize();
		// Passing false makes the footer unselectable. It is added before setAdapter, which older
		// ListView versions require.
		listView.addFooterView(footerView,null,false);
		listView.setOnItemClickListener(new ItemClickListener());
		adapter = new CommunityAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				// When the extra "ad" equals "MainActivity", TabSelectActivity is opened before
				// this screen finishes.
				if ("MainActivity".equals(fromSource)) {
					Intent intent=new Intent(CommunityActivity.this,TabSelectActivity.class);
					startActivity(intent);
				}
				finish();
				break;
			case R.id.checkConnected:
				NetworkSettingsUtils.openNetworkSettings(CommunityActivity.this);
				break;
			// A tap within 1000 ms of the previous one is dropped but still updates lastClickTime.
			// With taps at 0, 800 and 1500 ms, only the first is handled: 1500 is only 700 ms
			// after 800.
			case R.id.image_discuss_ad:
				if (bannerList != null && !bannerList.isEmpty()) {
					Long currentTime = System.currentTimeMillis();
					if (currentTime - lastClickTime < 1000) {
						lastClickTime = currentTime;
						return;
					}
					lastClickTime = currentTime;
					handleBannerClick(CommunityActivity.this,bannerList.get(0),null);
				}
				break;
			case R.id.repeat:
				// Retry keeps the current bigBookIds and refetches the same ids.
				discussItems.clear();
				loadDiscussPage(currentPage);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same navigation as the back button; super.onKeyDown still runs after finish.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if ("MainActivity".equals(fromSource)) {
				Intent intent=new Intent(CommunityActivity.this,TabSelectActivity.class);
				startActivity(intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode,event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleIndex,
			int visibleCount, int totalCount) {
		// For example, first index 2 with 5 rows visible gives 6.
		visibleIndex = firstVisibleIndex + visibleCount -1;
	}

	public class CommunityAdapter extends BaseAdapter{

		private Context mContext;

		public CommunityAdapter(Context pContext) {
			this.mContext = pContext;
		}

		public void reset() {
		}

		@Override
		public int getCount() {
			return discussItems.size();
		}

		@Override
		public Object getItem(int position) {
			return discussItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookRackDiscussBean bean = discussItems.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.community_list_item, null);
				holder.cover = (ImageView)convertView.findViewById(R.id.imageview);
				holder.bookName = (TextView)convertView.findViewById(R.id.bookname);
				holder.title = (TextView)convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Row 0, the fixed entry, loads a bundled drawable URI instead of a cover URL.
			if(position==0){
				imageLoader.displayImage("drawable://2131232618", holder.cover, collectionOptions, null);
			}else{
				imageLoader.displayImage(bean.coverurl,holder.cover,collectionOptions,null);
			}

            holder.bookName.setText(bean.name);
            // An empty title falls back to the community_discuss_null placeholder.
            if (TextUtils.isEmpty(bean.title)) {
            	holder.title.setText(getString(R.string.community_discuss_null));
            }else {
            	holder.title.setText(bean.title);
            }
			return convertView;
		}

		class ViewHolder{
			public TextView bookName;
			public TextView title;
			public ImageView cover;
		}
	}

	/**
	 * Opens CommunityComicActivity for a tapped row; footer taps fall outside discussItems and are
	 * ignored.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
			if (position<discussItems.size()) {
				String name =discussItems.get(position).name;
				String id=discussItems.get(position).id;
				// The row needs network access and a non-empty name and id; otherwise only the
				// network error message is shown.
				if (CommonUtils.isNetworkAvailable(CommunityActivity.this) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(id)) {
					// Row 0 passes communityid "6"; every other row passes "2" and the same fixed
					// title, whatever its own fields hold.
					if(position==0){
						Intent intent = new Intent(CommunityActivity.this,CommunityComicActivity.class);
						intent.putExtra("communityid","6");
						intent.putExtra("title","漫画书单区");
						startActivity(intent);
					}else{
						Intent intent = new Intent(CommunityActivity.this,CommunityComicActivity.class);
						intent.putExtra("communityid","2");
						intent.putExtra("title","漫name书单区");
						startActivity(intent);
					}
				} else {
					showMessage(getString(R.string.netWrong));
				}
			}
		}		
	}
}
