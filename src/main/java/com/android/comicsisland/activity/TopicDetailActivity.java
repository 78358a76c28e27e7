/*
 * Shows a topic page: a paged list of topic entries fetched from the server, followed by a footer
 * that shows recommended books once the list runs out. onCreate reads the keyword and title from
 * the intent, builds the views, requests page one, and builds the share link from a locally cached
 * JSON file. Topic and recommendation requests share one callback, handleResponse, and the
 * loadType field records which request was sent last so the reply is parsed the right way. The
 * loadingTopics and noMoreData flags gate the page loads that scrolling triggers. Entries render
 * as plain text or as HTML in a WebView, and taps on a WebView are forwarded to the list's item
 * click.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.TopicDetailBean;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.widget.MyGridView;
import com.android.comicsisland.widget.RoundedImageView;
import com.android.comicsisland.widget.TipTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailActivity extends BaseActivity{
	private TextView titleText;
	private String keyword;
	private Button searchBackButton;
	private DisplayImageOptions displayOptions;
	private String title;
	private String shareTitle;
	private String shareUrl;
	private String shareText;
	/**
	 * Set when both push extras are present; makes finish start TabSelectActivity, and keeps the
	 * first page from replacing the pushed title.
	 */
	private boolean fromPush = false;
	private ListView listView;
	/**
	 * Receives each loaded page of topics, in addition to the adapter's own copy.
	 */
	public ArrayList<TopicDetailBean> topicList = new ArrayList<TopicDetailBean>(); ;
	/**
	 * 1-based page of topics being requested; raised before a scroll-triggered load and lowered
	 * again in onRequestFailed.
	 */
	public int pageNo = 1;
	public int pageSize = 20;
	private String adSource;
	/**
	 * Becomes true once a page returns fewer than pageSize entries; after that, scrolling never
	 * requests another page.
	 */
	private boolean noMoreData = false; 
	/**
	 * True from sending a topic request until its reply or failure arrives.
	 */
	private boolean loadingTopics = false;
	private View footerView; 
	private TopicDetailAdapter topicAdapter;
	public String topicTag;
	public String coverUrl;
	public String description;
	private ImageView footerIcon;
	private TextView footerTitle;
	private ImageView endIcon;
	private ImageView hotIcon;
	private TextView footerAuthor;
	private TextView footerPart;
	private MyGridView recommendGrid;
	public int recommendPageNo = 1;
	public int recommendPageSize = 100;
	private RecommendBookAdapter recommendAdapter;
	private TextView recommendText;
	/**
	 * 1 for the topic list request, 2 for the recommendation request; set just before sending so
	 * handleResponse and onRequestFailed know which reply they are handling.
	 */
	private int loadType;
	private boolean recommendLoaded = false;
	private RelativeLayout bookItemLayout;
	private RelativeLayout gridLayout;
	/**
	 * Read from the intent only when the screen was not opened from a push; enables the share
	 * button and HTML rendering of entries.
	 */
	private boolean isTopicDetail = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_bookrack)
		.showImageForEmptyUri(R.drawable.loading_bookrack)
		.showImageOnFail(R.drawable.loading_bookrack)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Push extras win only when both are non-empty; otherwise the ordinary keyword and tittle
		// extras are used.
		Intent intent = getIntent();
		String keyword_push = intent.getStringExtra("keyword_push");
		String tittle_push = intent.getStringExtra("tittle_push");
		if(!TextUtils.isEmpty(keyword_push) && !TextUtils.isEmpty(tittle_push)){
			fromPush = true;
			keyword = keyword_push;
			title = tittle_push;
		}else{
			keyword = intent.getStringExtra("keyword");
			title = intent.getStringExtra("tittle");
			isTopicDetail = intent.getBooleanExtra("isTopicDetail", false);
		}
		adSource = intent.getStringExtra("ad");
		initViews();
			// Runs after initViews because handleResponse writes to titleText and the adapter.
			loadTopicList();

		// Must run after the extras are read, since the link embeds keyword.
		buildShareUrl();
	}
	
	/**
	 * Reads the share settings from a file under the download path stored in preferences, takes
	 * its albumshare object, and appends the keyword as albumid. Example: shareurl "s", keyword 12
	 * and parameters ["albumid"] give "s?albumid=12". A non-empty parameters list without
	 * "albumid" gives "s?" with nothing after the mark. An absent or empty list falls back to
	 * "s?albumid=12".
	 */
	public void buildShareUrl(){
		String jsonData = CommonUtils.readFile(PrefsUtils.getString(this,"DownloadPath","path","") + "/change/comicShareCP.txt");
		String albumshareJson = CommonUtils.getJsonValue(jsonData,"albumshare");
		shareTitle = CommonUtils.getJsonValue(albumshareJson,"sharetitle");
		shareUrl = CommonUtils.getJsonValue(albumshareJson,"shareurl");
		String parametersJson = CommonUtils.getJsonValue(albumshareJson,"parameters");
		if(!TextUtils.isEmpty(parametersJson)){
			List<String> dList = JsonUtils2.fromJson(parametersJson, new TypeToken<List<String>>(){}.getType());
			if(dList != null && dList.size() >0){
				StringBuffer sb = new StringBuffer();
				boolean hasAlbumId = dList.contains("albumid");
				if(hasAlbumId)
					sb.append("albumid=" + keyword);
				shareUrl = shareUrl + "?" + sb.toString() ;
			}else{
				shareUrl = shareUrl + "?albumid=" + keyword;
			}
		}else{
			shareUrl = shareUrl + "?albumid=" + keyword;
		}
	}
	
	@Override
	public void finish() { 
		// When opened from a push, TabSelectActivity is started before this screen closes.
		if(fromPush){
			Intent intent = new Intent(this,TabSelectActivity.class);
			startActivity(intent);
		}
		super.finish();
	}
	
	private void initViews() {
		titleText = (TextView) findViewById(R.id.result_title);
		titleText.setText(title);
		searchBackButton = (Button) findViewById(R.id.search_back);
		// When adSource is "MainActivity" the tab screen is started first; onKeyDown applies the
		// same rule to the hardware back key.
		searchBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if("MainActivity".equals(adSource)){
					Intent intent = new Intent(TopicDetailActivity.this, TabSelectActivity.class);
					startActivity(intent);
				}
				TopicDetailActivity.this.finish();
			}
		});
		ImageView rightBtn = (ImageView) findViewById(R.id.right_share);
		// The share button exists only on pages opened with isTopicDetail.
		if(isTopicDetail){
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shareTopic();
				}
			});
		}else{
			rightBtn.setVisibility(View.GONE);
		}
		
		listView = (ListView) findViewById(R.id.topic_list);
		// The footer holds both recommendation displays, a grid and a single book row;
		// handleResponse decides which one is visible.
		footerView = LayoutInflater.from(this).inflate(R.layout.topic_list_footer_view, null);
		recommendGrid = (MyGridView) footerView.findViewById(R.id.mGridView);
		footerIcon = (ImageView) footerView.findViewById(R.id.sItemIcon);
		footerTitle = (TextView) footerView.findViewById(R.id.sItemTitle);
		endIcon = (ImageView) footerView.findViewById(R.id.search_end);
		hotIcon = (ImageView) footerView.findViewById(R.id.search_hot);
		footerAuthor = (TextView) footerView.findViewById(R.id.sItemAuthor);
		footerPart = (TextView) footerView.findViewById(R.id.sItemPart);
		recommendText = (TextView) footerView.findViewById(R.id.recommend_text);
		gridLayout = (RelativeLayout) footerView.findViewById(R.id.layout_gridview);
		bookItemLayout = (RelativeLayout) footerView.findViewById(R.id.bookitembg);
		recommendAdapter = new RecommendBookAdapter();
		recommendGrid.setAdapter(recommendAdapter);
		// Opens the book detail screen using the tapped book's bigbook_id.
		recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if(recommendAdapter != null){
					VisitBookModel book = recommendAdapter.getBook(arg2);
					String bookId = book.bigbook_id;
					Intent intent = new Intent(TopicDetailActivity.this, BookDetailActivity.class);
					intent.putExtra("bigBookId", bookId);
					startActivity(intent);
				}
			}
		});
		// Added before setAdapter, because older Android versions reject footers added after an
		// adapter is set.
		listView.addFooterView(footerView);
		topicAdapter = new TopicDetailAdapter();
		listView.setAdapter(topicAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// getCount includes the footer row, so this fires when the footer is the last
					// visible row. Example: 20 topics plus the footer give a count of 21, so last
					// visible position 20 triggers the next page.
					if(view.getLastVisiblePosition() == view.getCount() - 1 ){
						//判断是否有下一页，有就调用加载下一页的方法
						// Not while a page is still loading or without a network, so no page is skipped.
						if(noMoreData || loadingTopics || !CommonUtils.isNetworkAvailable(TopicDetailActivity.this))
							return;
						// Raised before the request; onRequestFailed lowers it if the request
						// fails, so the same page is asked for again.
						pageNo++;
						loadTopicList();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
					// getTopic returns null for the footer position.
					TopicDetailBean topic = topicAdapter.getTopic(arg2);
					
					//构造BookShopBannerBean
					BookShopBannerBean book = new BookShopBannerBean();
					book.targetargument = topic.targetargument;
					book.targetmethod = topic.targetmethod;
					book.title = topic.title;
					book.cornermark = "";
					book.name = "";
					book.description = topic.description;
					
					if (topic != null) {
						// Target method "9" expects an argument of the form "id|kind". Kind "3"
						// opens the book list detail, or, when the id is empty, clears the
						// activity stack and opens the tab screen with tag 2 and flag 4. Kind "2"
						// opens another topic page with isTopicDetail set, or the topic tabs when
						// the id is empty. Example: "123|2" opens this screen with keyword "123".
						// Any other kind or shape of argument does nothing.
						if(topic.targetmethod.equals("9")){
							String[] target = topic.targetargument.split("\\|");
							if(target.length == 2){
								if(target[1].equals("3")){
									if(CommonUtils.isEmpty(target[0])){
										ActivityStack.getInstance().finishAllActivities();
										startActivity(new Intent(TopicDetailActivity.this,TabSelectActivity.class)
														.putExtra("tag", "2").putExtra("flag", 4));
										finish();
									}else{
										startActivity(new Intent(TopicDetailActivity.this,BooklistDetailActivity.class)
																.putExtra("keyword", target[0]).putExtra("tittle", topic.title));
									}
								}else if(target[1].equals("2")){
									if(CommonUtils.isEmpty(target[0])){
										startActivity(new Intent(TopicDetailActivity.this, TabTopicActivity.class));
									}else{
										startActivity(new Intent(TopicDetailActivity.this, TopicDetailActivity.class)
																.putExtra("keyword", target[0]).putExtra("tittle", topic.title).putExtra("isTopicDetail", true));
									}
								}
							}
						}else{
							// Every other target method is handed to handleBannerClick with the
							// copied bean.
							handleBannerClick(TopicDetailActivity.this, book, null);
						}
					}
				} catch (Exception e) {
					
				}
			}
		});
	}
	
	/**
	 * Without a network nothing is sent and loadingTopics stays false.
	 */
	private void loadTopicList(){
		if(CommonUtils.isNetworkAvailable(this)){
			loadType = 1;
			// Cleared first so that parameters left from an earlier request are not sent with this
			// one.
			extraParams.clear();
			extraParams.put("specialid", keyword);
			extraParams.put("pageno", pageNo + "");
			extraParams.put("pagesize", pageSize + "");
			// Set before sending, so scroll events during the request do not start a second load.
			loadingTopics = true;
			sendRequest(ApiConstants.API_BASE_URL + ApiConstants.SPECIAL_DESC_PATH,
					true,
					-1);
		}
	}
	
	/**
	 * Builds a JSON body asking for the first page of up to 100 books filtered by special =
	 * keyword, and sends it with the user token. A JSONException from put is only logged, and the
	 * body built so far is still sent.
	 */
	private void loadRecommendBooks(){
		if(CommonUtils.isNetworkAvailable(this)){
			loadType = 2;
			extraParams.clear();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("apptype", 6);
				jsonObject.put("channel", ChannelUtil.getChannel(this));
				jsonObject.put("appversionno", AppUtils.getVersionName(this));
				jsonObject.put("pageno", recommendPageNo);
				jsonObject.put("pagesize", recommendPageSize);
				jsonObject.put("sort", "4");
				jsonObject.put("special", keyword);
			} catch (JSONException e1) {
					e1.printStackTrace();
			}
			try {
				requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.COMICS_FILTER_LIST_V2_PATH, jsonObject.toString(), false, -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void handleResponse(String jsonData, int what) {
		super.handleResponse(jsonData, what);
		// Cleared for every topic reply, even a null or failed one, so scrolling can try again.
		if(loadType == 1)
			loadingTopics = false;
		if(jsonData == null){
			showToast("Please try again later.",0);
		}else{
			try{
				String code = CommonUtils.getJsonValue(jsonData,"code");
				if("200".equals(code)){
					if(loadType == 1){
						ArrayList<TopicDetailBean> specialList = null;
						String info = CommonUtils.getJsonValue(jsonData, "info");
						// The length check rejects empty JSON containers such as "{}" or "[]".
						if(!TextUtils.isEmpty(info) && info.length() > 2){
							String specialdescription = CommonUtils.getJsonValue(info, "specialdescription");
							if(!TextUtils.isEmpty(specialdescription) && specialdescription.length() > 2){
								Type type=new TypeToken<ArrayList<TopicDetailBean>>(){}.getType();
								Gson gson=new Gson();
								specialList=(ArrayList<TopicDetailBean>)gson.fromJson(specialdescription, type);
								// On page one of a non-push open, the first entry supplies the
								// screen title and the cover and description that shareTopic later
								// uses.
								if(!fromPush && pageNo == 1){
									TopicDetailBean topic = specialList.get(0);
									title = topic.title;
									titleText.setText(title);
									coverUrl = topic.coverurl;
									description = topic.description;
								}
								
								if (specialList != null && !specialList.isEmpty() && topicAdapter != null) {
									topicAdapter.addTopics(specialList);
									topicAdapter.notifyDataSetChanged();
									topicList.addAll(specialList);
								}
							}
							// A full page means more may follow. A shorter page, or no parsed
							// list, ends paging and starts the recommendation request. Example:
							// with pageSize 20, a page of 20 keeps paging, while a page of 7 sets
							// noMoreData and loads recommendations.
							if(specialList != null && pageSize <= specialList.size()){
								noMoreData = false;
							}else{
								noMoreData = true;
								loadRecommendBooks();
							}
						}
					}else if(loadType == 2){
						// With more than one book the grid is filled. With exactly one, the single
						// book row is shown with its own click, cover, title, progress icon,
						// author and view count.
						String info = CommonUtils.getJsonValue(jsonData, "info");
						String comicsListJson = CommonUtils.getJsonValue(info, "comicsList");
						Type type=new TypeToken<ArrayList<VisitBookModel>>(){}.getType();
						Gson gson=new Gson();
						ArrayList<VisitBookModel> comicsList= new ArrayList<VisitBookModel>();
						try { 
							comicsList = (ArrayList<VisitBookModel>)gson.fromJson(comicsListJson, type);
						} catch (Exception e) {
				    		e.printStackTrace();
				    	}
						
						if (comicsList != null && !comicsList.isEmpty() && topicAdapter != null) {
							if(comicsList.size() > 1){
								gridLayout.setVisibility(View.VISIBLE);
								recommendText.setVisibility(View.GONE);
								bookItemLayout.setVisibility(View.GONE);
								recommendAdapter.addBooks(comicsList);
								recommendAdapter.notifyDataSetChanged();
							}else{
								gridLayout.setVisibility(View.GONE);
								recommendText.setVisibility(View.VISIBLE);
								bookItemLayout.setVisibility(View.VISIBLE);
								final VisitBookModel book = comicsList.get(0);
								bookItemLayout.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										Intent intent = new Intent(TopicDetailActivity.this, BookDetailActivity.class);
										intent.putExtra("bigBookId", book.bigbook_id);
										startActivity(intent);
									}
								});
								imageLoader.displayImage(book.coverurl, footerIcon, displayOptions, null);
								footerTitle.setText(book.bigbook_name);
								// "1" hides the end icon and "0" shows it; any other value leaves
								// it as it was.
								if ("1".equals(book.progresstype)) {
									endIcon.setVisibility(View.GONE);
								} else if ("0".equals(book.progresstype)) {
									endIcon.setVisibility(View.VISIBLE);
								}
								
								String author = book.bigbook_author;
								if(book.bigbook_author != null){
									// Author names joined by "@@" are shown with two spaces
									// between them, so "A@@B" becomes "A  B".
									author = book.bigbook_author.replaceAll("@@", "  ");
								}
								footerAuthor.setText(getString(R.string.detail_author) + author);
								footerPart.setText(String.format(
										getString(R.string.totile_read), book.bigbookview));
							}
						}
						 
					}
					
				}else{
					showToast("Please try again later.",0);
				}
			}catch(Exception e){
                e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
		super.onRequestFailed(t, response, requestCode, url);
		// Only the topic request needs rollback: the flag is cleared and pageNo returns to the
		// last loaded page. Example: a scroll raises pageNo to 3, the failure returns it to 2, and
		// the next scroll asks for 3 again.
		if(loadType == 1){
			loadingTopics = false;
			pageNo--;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here; repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if("MainActivity".equals(adSource)){
				Intent intent = new Intent(TopicDetailActivity.this, TabSelectActivity.class);
				startActivity(intent);
			}
			//liberar recursos
			if(topicAdapter != null)
				topicAdapter.pauseWebViews();
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void shareTopic(){
		
		// Sharing requires a network; without one a toast is shown and nothing else happens.
		if(!CommonUtils.isNetworkAvailable(this)){
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			return;
		}
		
		Bitmap thumb = null;
		 
		try {
			if (!TextUtils.isEmpty(coverUrl)) {
				// The cover is loaded synchronously and scaled to an 80 by 70 thumbnail. Example:
				// a 240 by 280 cover scales by 1/3 and 0.25, giving 80 by 70.
				final Bitmap cover = imageLoader.loadImageSync(coverUrl);
				int width = cover.getWidth();
				int height = cover.getHeight();
				int newWidth = 80;
				int newHeight = 70;
				float scaleWidth = (float) ((double) newWidth / width);
				float scaleHeight = (float) ((double) newHeight / height);
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				thumb = Bitmap.createBitmap(cover, 0, 0, width, height, matrix, true);
			}else{
				// With no cover URL, a fixed icon URL is sent to the share screen instead, and
				// thumb stays null.
				coverUrl = "http://images.example/book/logo/logo3.jpg";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String logoImgPath = "";
		// The thumbnail is saved only when an SD card is present; otherwise an empty path is
		// passed on.
		if (CommonUtils.hasSdCard()) {
			logoImgPath = CommonUtils.saveBitmap(thumb, CommonUtils.getSdCardPath() + "/VisitActivity/share", 30);
		}
		// The share screen receives the icon URL, the local icon path, the title, the description
		// and the link from buildShareUrl.
		Intent intent = new Intent(TopicDetailActivity.this, ShareDialogNewActivity.class);
		intent.putExtra("shareCallNick", "");
		intent.putExtra("shareIconUrl", coverUrl);
		intent.putExtra("shareIconPath", logoImgPath);
		intent.putExtra("shareTitle", title);
		intent.putExtra("shareContent", description);
		intent.putExtra("shareUrl", shareUrl);
		startActivity(intent);
	}
	
	public class SslErrorWebViewClient extends WebViewClient {  
		    @Override  
		    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
		    	try {
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							TopicDetailActivity.this);
					builder.setMessage(R.string.notification_error_ssl_cert_invalid);
					builder.setPositiveButton("continue",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									handler.proceed();
								}
							});
					builder.setNegativeButton("cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									handler.cancel();
								}
							});
					final AlertDialog dialog = builder
							.create();
					dialog.show();
		    	} catch (Exception e) {
					
				}
		    }  
	}

	
	// Forwards a single tap on a web view to the list's item click
	public class WebTouchListener implements View.OnTouchListener {
	    /**
	     * Only single taps are acted on; onTouch returns whatever the detector returns for each
	     * event.
	     */
	    private GestureDetector gestureDetector = new GestureDetector(
	            new GestureDetector.SimpleOnGestureListener() {
	                
	                public boolean onSingleTapUp(MotionEvent e) {
	                    performTap();
	                    return super.onSingleTapUp(e);
	                }
	            });
	    
	    private ViewGroup listContainer;
	    private int position;
	    private WebView webView;
	    
	    /**
	     * Position is fixed when the listener is made, which is why getView attaches a fresh
	     * listener on every bind.
	     */
	    public WebTouchListener(WebView webView,ViewGroup listContainer,int position) {
	        this.listContainer = listContainer;
	        this.position = position;
	        this.webView = webView;
	    }
	    
	    @Override
	    public boolean onTouch(View v, MotionEvent e) {
	        return gestureDetector.onTouchEvent(e);

	    }
	    
	    /**
	     * Assumes listContainer is the ListView; the tap reaches the same item listener as a
	     * normal row click.
	     */
	    public void performTap() {
	    	((ListView) listContainer).performItemClick(webView, position, 0);
	    }
	};
	
	/**
	 * Caches a row's views on the row through setTag, so recycled rows skip findViewById.
	 */
	class TopicViewHolder{
		public ImageView imageView;
		public TextView textView;
		public WebView webView;
	}
	
	/**
	 * Keeps its own list of topics, appended one page at a time by handleResponse.
	 */
	class TopicDetailAdapter extends BaseAdapter {
		
		private List<TopicDetailBean> topics;
		
		/**
		 * Set by pauseWebViews and never cleared; it is read only when a row's WebView is created.
		 */
		private boolean paused;
		
		TopicDetailAdapter(){
			topics = new ArrayList<TopicDetailBean>();
		}
		
		public void addTopics(List<TopicDetailBean> topics){
			this.topics.addAll(topics);
		}

		@Override
		public int getCount() {
			return topics.size();
		}

		@Override
		public Object getItem(int position) {
			return getTopic(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			TopicDetailBean topicNow = topics.get(position);
			TopicViewHolder holder; 
			if (convertView == null){
				holder = new TopicViewHolder();
				convertView = View.inflate(TopicDetailActivity.this,
						R.layout.topic_toplist_item, null);
				holder.imageView = (ImageView)convertView.findViewById(R.id.imageview);
				holder.textView = (TextView)convertView.findViewById(R.id.textview);
				holder.webView = (WebView)convertView.findViewById(R.id.webview);
				holder.webView.setWebViewClient(new SslErrorWebViewClient());

				// pauseTimers and resumeTimers act on all WebViews in the process, so each new row
				// sets that shared state from paused.
				if(paused)
					holder.webView.pauseTimers();
				else
					holder.webView.resumeTimers();
				
				WebSettings settings = holder.webView.getSettings();
				if(settings != null){
					
					settings.setJavaScriptEnabled(true);
					settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
				}
				convertView.setTag(holder);	
			}else{
				holder = (TopicViewHolder) convertView.getTag();	
			}
			// HTML is rendered only on isTopicDetail pages with a non-empty descriptionweb.
			// Otherwise the plain description is shown, or both views are hidden when it is empty.
			if(isTopicDetail && !CommonUtils.isEmpty(topicNow.descriptionweb)){
                try {
					holder.textView.setVisibility(View.GONE);
					holder.webView.setVisibility(View.VISIBLE);
					holder.webView.loadDataWithBaseURL(null, topicNow.descriptionweb, "text/html", "utf-8", null);
					// Replaced on every bind, so a tap forwards this row's current position.
					holder.webView.setOnTouchListener(new WebTouchListener(holder.webView, listView, position));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				if(!CommonUtils.isEmpty(topicNow.description)){
					holder.webView.setVisibility(View.GONE);
					holder.textView.setVisibility(View.VISIBLE);
					holder.textView.setText(topicNow.description);
				}else{
					holder.textView.setVisibility(View.GONE);
					holder.webView.setVisibility(View.GONE);
				}
			}
			imageLoader.displayImage(topicNow.coverurl, holder.imageView, displayOptions, null);
			return convertView;
			
		}

		/**
		 * Returns null past the end, which is the case for the footer row's position.
		 */
		public TopicDetailBean getTopic(int position) {
			return position  >= topics.size() ? null : topics.get(position);
		}
		
		/**
		 * Sets the flag and asks the list to rebind; the flag takes effect where getView creates a
		 * WebView.
		 */
		public void pauseWebViews(){
			paused = true;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Holds the recommended books appended by handleResponse and binds them into the footer grid.
	 */
	class RecommendBookAdapter extends BaseAdapter {
		
		private List<VisitBookModel> books;
		
		public RecommendBookAdapter(){
			books = new ArrayList<VisitBookModel>();
		}
		
		public void addBooks(final List<VisitBookModel> books){
			this.books.addAll(books);
		}
		
		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int position) {
			return getBook(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			BookViewHolder holder;
			VisitBookModel book = books.get(position);
			
			if (convertView == null) {
				holder = new BookViewHolder();
				convertView = View.inflate(TopicDetailActivity.this, 
						R.layout.topic_recommend_grid_item, null);
				holder.coverImage = (RoundedImageView) convertView.findViewById(R.id.image);
				holder.updateText = (TipTextView) convertView.findViewById(R.id.text_update);
				holder.titleText = (TextView) convertView.findViewById(R.id.text);
				// Three columns: the screen width minus 30dp, divided by 3, with a height of 1.2
				// times the width. Example: a 1080 px screen at density 3 loses 90 px, giving
				// covers 330 px wide and 396 px tall.
				int wh = (screenWidth - DensityUtils.dpToPx(TopicDetailActivity.this, 30.0F))/3;
				RelativeLayout.LayoutParams bg = (RelativeLayout.LayoutParams) holder.coverImage.getLayoutParams();
				bg.width = wh;
				bg.height = (int) (wh*1.2);
				holder.coverImage.setLayoutParams(bg);
				convertView.setTag(holder);
			} else {
				holder = (BookViewHolder) convertView.getTag();
			}
			
			holder.titleText.setText(book.bigbook_name);
			imageLoader.displayImage(book.coverurl, holder.coverImage, displayOptions, null);
			// An empty superscript makes the label INVISIBLE rather than GONE, so every cell keeps
			// the same layout.
			if(!TextUtils.isEmpty(book.superscript)){
				holder.updateText.setVisibility(View.VISIBLE);
				holder.updateText.setText(book.superscript);
			}else{
				holder.updateText.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		public VisitBookModel getBook(int position) {
			return books.get(position);
		}
		
	}
	
	/**
	 * Caches a grid cell's views on the cell through setTag.
	 */
	class BookViewHolder {  
        public RoundedImageView coverImage;  
        public TipTextView updateText;
        public TextView titleText;
    }
}
