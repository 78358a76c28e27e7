/*
 * Shows one book list: a header describing the list and, below it, the list's books, each with a
 * button that adds the book to or removes it from the local bookrack. onCreate reads the intent
 * extras, builds the views and calls requestTopicDetail, and onHttpResponse then chains the
 * requests by request code. Code 1 fills or hides the header and then requests the books as code
 * 2, which fills the adapter. A row's favorite button sends code 3; that response stores the
 * book's fields in activity fields, which saveToBookrack and removeFromBookrack later read. It
 * then either removes the book, or requests code 5, whose response saves the book to
 * MY_COLLECTION.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.TopicDetailBean;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ExtraAwardTaskManager;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.view.MarqueeText;
import com.android.comicsisland.widget.RoundedImageView;
import com.android.comicsisland.widget.TipTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests and their answers meet only in onHttpResponse, so the book fields below hold whichever
 * book's code 3 response arrived last.
 */
public class BooklistDetailActivity extends BaseActivity{
	private Context context;
	private MarqueeText titleText;
	private Button searchBack;
	private ListView topicList;
	private BookListAdapter adapter;
	private View headerView;
	private ImageView headPhoto;
	private ImageView verifiedIcon;
	private TextView upNameText;
	private TextView collectionNumberText;
	private TextView bookNumberText;
	private TextView collectionStar;
	private TextView briefText;
	public DatabaseOperator database;
	/**
	 * adSource comes from the "ad" extra and decides whether leaving opens TabSelectActivity; the
	 * other three are set by the code 3 response and copied into the MY_COLLECTION row.
	 */
	private String adSource,gradeScore, author, communitySectionId ;
	private ArrayList<TopicDetailBean> topicDetails;
	private TopicDetailBean topicDetail;
	/**
	 * fromTag and vipDays start as "" but onCreate overwrites them with getStringExtra, so they
	 * can be null; coverUrl, bookName, bigBookId and superscript come from the code 3 response.
	 */
	private String fromTag = "", coverUrl, bookName,bigBookId, superscript, vipDays = "";
	private ImageView showButton,  coverImage;
	private PopupWindow popupWindow;
	private Type topicType;
	
	private DisplayImageOptions mHeaderOptions, avatarOptions;
	
	/**
	 * Recorded once, after the header's first layout; it stays 0 if the code 1 response arrives
	 * before that layout.
	 */
	private int headerHeight;
	private String keyword,title;
	
	/**
	 * Set only when both push extras are present; finish then opens the main tabs before closing.
	 */
	private boolean fromPush = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_booklist_detail);
	    context=this;
	    
	    //数据库
	    database = DatabaseOperator.getInstance(this.getApplicationContext());
		// The database must be open before getView runs, because every bound row queries
		// MY_COLLECTION through isCollected.
		database.open();
	    
	    // Used for both the header cover and every row cover in getView; avatarOptions is used
	    // only for the header's profile photo.
	    mHeaderOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_bookrack)
		.showImageForEmptyUri(R.drawable.loading_bookrack)
		.showImageOnFail(R.drawable.loading_bookrack)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	    
	    avatarOptions = new DisplayImageOptions.Builder()
	    .showImageOnLoading(R.drawable.load_cat)
	    .showImageForEmptyUri(R.drawable.load_cat)
	    .showImageOnFail(R.drawable.load_cat)
	    .cacheInMemory(true)
	    .cacheOnDisc(true)
	    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .build();
	    
	    Intent intent = getIntent();
	    // Either extra may be missing, which leaves null; initViews and showPopup test them with
	    // TextUtils.isEmpty.
	    fromTag = intent.getStringExtra("from");
	    vipDays  = intent.getStringExtra("showinfo");
	    
	    String keyword_push = intent.getStringExtra("keyword_push");
	    String tittle_push = intent.getStringExtra("tittle_push");
	    // Both push extras must be non-empty; if only one is present, keyword and title come from
	    // the normal "keyword" and "tittle" extras and the push one is ignored.
	    if(!TextUtils.isEmpty(keyword_push) && !TextUtils.isEmpty(tittle_push)){
	    	fromPush = true;
	    	keyword = keyword_push;
	    	title = tittle_push;
	    }else{
	    	keyword = intent.getStringExtra("keyword");
	    	title = intent.getStringExtra("tittle");
	    }

	    adSource = intent.getStringExtra("ad");
	    
	    // initViews must run first, because the code 1 response uses headerView, topicList and
	    // adapter.
	    initViews();
	    requestTopicDetail();
	}
	
	@Override
	public void finish(){
		if(fromPush){
			startActivity(new Intent(this, TabSelectActivity.class));
		}
		super.finish();
	}
	
	private void showPopup(){
		// The window is built only once, so the VIP text is set from vipDays only on the first
		// show; the flags below are applied again on every show.
		if (popupWindow == null) {
			View popView = View.inflate(this,
                    R.layout.pop_textview, null);
            popupWindow = new PopupWindow(popView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            fixPopupWindowScroll(popupWindow);
            
            TextView vipDaysShow = (TextView) popView.findViewById(R.id.vipshow);
            
            if(!TextUtils.isEmpty(vipDays)){
            	vipDaysShow.setText(String.format(getString(R.string.vip_days), vipDays));
            }
        }
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.isOutsideTouchable();
        popupWindow.update();
        // Drops the popup just below the title bar.
        popupWindow.showAsDropDown(findViewById(R.id.title_layout));
	}
	
	private void initViews(){
		showButton = (ImageView) findViewById(R.id.show);
		showButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopup();
			}
		});
		// The popup button is shown only when the caller passed "MoreActivity" as the "from"
		// extra; otherwise it keeps its layout visibility.
		if(!TextUtils.isEmpty(fromTag) && "MoreActivity".equals(fromTag)){
			showButton.setVisibility(View.VISIBLE);
		}
		titleText = (MarqueeText) findViewById(R.id.result_title);
		titleText.setText(title);
		searchBack=(Button) findViewById(R.id.search_back);
		searchBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                // When opened from the main screen as an ad, leaving goes back to the tab screen
                // rather than just closing.
                if("MainActivity".equals(adSource)){
					Intent intent = new Intent(BooklistDetailActivity.this, TabSelectActivity.class);
					startActivity(intent);
                }
                finish();
			}
		});

	    
	    // Inflated with no parent and then added as a list header, so every list position is one
	    // more than its adapter index.
	    headerView = LayoutInflater.from(this).inflate(R.layout.topic_booklist_item, null);
		coverImage = (ImageView) headerView.findViewById(R.id.book_detail_show_iv);
		headPhoto = (ImageView) headerView.findViewById(R.id.head_photo_iv);
		verifiedIcon = (ImageView) headerView.findViewById(R.id.is_v_iv);
		upNameText = (TextView) headerView.findViewById(R.id.up_name_tv);
		collectionNumberText = (TextView) headerView.findViewById(R.id.collection_number_tv);
		bookNumberText =(TextView)headerView.findViewById(R.id.book_number_tv);
		briefText = (TextView) headerView.findViewById(R.id.book_detail_show_tv);
		collectionStar = (TextView) headerView.findViewById(R.id.collection_star_iv);
		
		// The listener removes itself on first use, so headerHeight keeps the height of the first
		// layout even if the header grows later.
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout(){
            	BooklistDetailActivity.this.headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    headerHeight = BooklistDetailActivity.this.headerView.getHeight();
            }
        });
		
	    topicList = (ListView) findViewById(R.id.topic_list);
	    topicList.addHeaderView(headerView);
		adapter = new BookListAdapter();
		topicList.setAdapter(adapter);
	    topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so it is skipped and every other position is shifted
                // down by one; tapping position 3 opens adapter item 2. Any exception from the
                // lookup is only printed.
                if(adapter!=null && position>0){
                	try{
                		String bigbookId = adapter.getBook(position-1).bigbook_id;
                		Intent intent = new Intent(BooklistDetailActivity.this, BookDetailActivity.class);
                		intent.putExtra("bigBookId", bigbookId);
                		startActivity(intent);
                	}catch(Exception e0){
                		e0.printStackTrace();
                	}
                }
            }
        });
	}
	
	/**
	 * 发送专辑描述的http请求
	 */
	private void requestTopicDetail() {
		// When offline nothing is sent and no message appears; the header stays as inflated and
		// the list stays empty.
		if(CommonUtils.isNetworkAvailable(this)){
			extraParams.clear();
			extraParams.put("specialid", keyword);
			// Request code 1; its response fills the header and then starts the book list request.
			sendRequest(ApiConstants.API_BASE_URL + ApiConstants.SPECIAL_DESC_PATH, true, 1);
		}
	}
	
	/**
	 * Asks only for page 1 with page size 100; no further pages are ever requested, so the list
	 * shows at most one page.
	 */
	private void requestBookList(){
		if(CommonUtils.isNetworkAvailable(this)){
			extraParams.clear();
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("pageno", "1");
				jsonObject.put("pagesize", "100");
				jsonObject.put("sort", "4");
				jsonObject.put("special", keyword);
				jsonObject.put("apptype", 6);
				jsonObject.put("channel", ChannelUtil.getChannel(this));
				jsonObject.put("appversionno", AppUtils.getVersionName(this));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				String url = ApiConstants.API_BASE_URL + ApiConstants.COMICS_FILTER_LIST_V2_PATH;
				// Request code 2; the JSON body goes out with the user token, and failures are
				// only printed.
				requestWithUserToken(url, jsonObject.toString(), false, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
    @Override
    protected void onHttpResponse(String json, int requestCode) {
		super.onHttpResponse(json, requestCode);
	   
		if(json == null) {
			showToast("Please try again later.",0);
		} else {
			try {
				if("200".equals(CommonUtils.getJsonValue(json, "code"))) {
					if(requestCode == 1) {
						String object = CommonUtils.getJsonValue(json, "info");
						// The length check treats very short values such as "{}" or "[]" as empty.
						if(!TextUtils.isEmpty(object) && object.length() > 2) {
							String descriptionObject = CommonUtils.getJsonValue(object, "specialdescription");
							if(!TextUtils.isEmpty(descriptionObject) && descriptionObject.length() > 2) {
								//如果专辑描述不为空，获取专辑描述，并显示到界面上
								topicType = new TypeToken<ArrayList<TopicDetailBean>>(){}.getType();
								topicDetails = new Gson().fromJson(descriptionObject, topicType);
								// Only the first description object is shown; an empty array
								// throws here and the book list request is then skipped.
								topicDetail = topicDetails.get(0);
								showTopicHeader();
							} else {
								// The negative top padding lifts the hidden header out of view;
								// with headerHeight 300 the padding is -310, and with 0 it is -10.
								headerView.setPadding(0, (headerHeight + 10)*-1, 0, 0);
								headerView.setVisibility(View.GONE);
								topicList.setPadding(0, -10, 0, 0);
							}
						}
						
						// Reached for every successful code 1 response, with or without a
						// description, unless an exception was thrown above.
						requestBookList();
						
					}else if(requestCode == 2) {
						String object = CommonUtils.getJsonValue(json, "info");
						String listStr = CommonUtils.getJsonValue(object, "comicsList");
						ArrayList<VisitBookModel> bookList = new ArrayList<VisitBookModel>();
						Type bookListToken = new TypeToken<ArrayList<VisitBookModel>>(){}.getType();
    					bookList = new Gson().fromJson(listStr, bookListToken);
    					
    					if(bookList != null && !bookList.isEmpty()){

    						// The count label shows the number of books returned, so 12 books give
    						// "12 " followed by the count string.
    						int size = bookList.size();
    	      				if(size > 0){
    	      					bookNumberText.setText(size+" "+getString(R.string.have_booklist_count));
    	      					// Items are appended, never replaced, so a second code 2 response
    	      					// would list the same books twice.
    	      					adapter.addItems(bookList);
    	      					adapter.notifyDataSetChanged();
    	      				}
        				}
					}else if(requestCode == 3) {
				    	// Code 3 is sent by a row's favorite button; the fields stored here are
				    	// what saveToBookrack and removeFromBookrack write.
				    	String object = CommonUtils.getJsonValue(json, "info");
				    	String comicsdetail = CommonUtils.getJsonValue(object, "comicsdetail");
				    	ArrayList<BigBookBean> bigBookDetail = new ArrayList<BigBookBean>();
						if(comicsdetail != null && comicsdetail.length() > 2){
							Type bigTypeToken = new TypeToken<ArrayList<BigBookBean>>(){}.getType();
							bigBookDetail = new Gson().fromJson(comicsdetail, bigTypeToken);
							BigBookBean bigBookBean = bigBookDetail.get(0);
							if(bigBookDetail!=null && bigBookDetail.size()>0){
								bigBookId = bigBookBean.bigbook_id;
								coverUrl = bigBookBean.coverurl;
								bookName = bigBookBean.bigbook_name;
								superscript = bigBookBean.superscript;
								gradeScore = bigBookBean.gradescore;
								author = bigBookBean.bigbook_author;
								communitySectionId = bigBookBean.communitysectionid;
							}else{
								showToast("Please try again later.",0);
							}
						}else{
							showToast("Please try again later.",0);
							return;
						}
						
						//如果已在书架中，点击收藏删除书架记录和服务器收藏,如果不是，
						if(isCollected(bigBookId)){
							removeFromBookrack();
							uploadCollectStatus(bigBookId, "0");
						}else{
						//发送请求小说的阅读地址http请求	
							requestBigBook(bigBookId, ApiConstants.API_BASE_URL + ApiConstants.BIG_BOOK_SOURCE_V3_PATH, 5);
							uploadCollectStatus(bigBookId, "1");
						}
					}else if(requestCode == 5) {
						String object = CommonUtils.getJsonValue(json, "info");
						String comicssource = CommonUtils.getJsonValue(object, "comicssource");
						ArrayList<SourceBean> bigBookSource = new ArrayList<SourceBean>();
						// Code 5 follows a successful code 3 for a book that was not yet
						// collected; the first source entry is saved and the award tasks are
						// reported.
						if(!TextUtils.isEmpty(comicssource) && comicssource.length() > 2){
							Type sourceTypeToken = new TypeToken<ArrayList<SourceBean>>(){}.getType();
							bigBookSource = new Gson().fromJson(comicssource, sourceTypeToken);
							saveToBookrack(bigBookSource);
							uploadAwardTasks();
						}else{
							showToast("Please try again later.",0);
						}
					}
							
				}else {
					showToast("Please try again later.",0);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Checks the two task ids "2004" and "1004" on their own for the current user; each running
     * task is uploaded, so one call can upload both, one or none.
     */
    public void uploadAwardTasks(){
    	if(ExtraAwardTaskManager.isTaskRunning(BooklistDetailActivity.this,ApiConstants.CURRENT_USER.uid,"2004")){
			ExtraAwardTaskManager.uploadTask(BooklistDetailActivity.this,ApiConstants.CURRENT_USER.uid,"2004");
		}
		if(ExtraAwardTaskManager.isTaskRunning(BooklistDetailActivity.this,ApiConstants.CURRENT_USER.uid,"1004")){
			ExtraAwardTaskManager.uploadTask(BooklistDetailActivity.this,ApiConstants.CURRENT_USER.uid,"1004");
		}
    }
    
    
  //收藏后将小说信息、章节介绍写入数据库
  	private void saveToBookrack(ArrayList<SourceBean> list) {
  		if(list!=null && list.size()>0){
  			SourceBean bigBook = list.get(0);
  			ContentValues values = new ContentValues();
  			values.put("communitysectionid", communitySectionId);
  			values.put("UPDATAPARTNAME", bigBook.updatemessage);
  			values.put("bigmid", bigBookId);
  			values.put("bigmname", bookName);
  			values.put("lastselect", 0);
  			values.put("mid", bigBook.book_id);
  			values.put("mname", bookName);
  			values.put("superscript", superscript);
  			values.put("cid", "0");
  			values.put("cname", "0");
  			values.put("cnum", 0);
  			values.put("author", author);
  			values.put("score", gradeScore);
  			values.put("logourl", coverUrl);
  			values.put("processtype", "0");
  			values.put("readtime", CommonUtils.formatDate(new Date()));
  			values.put("LASTUPTIME", bigBook.updatedate);
  			values.put("upflag", 0);
  			values.put("cate", 1);
  			values.put("pageurl", "null");
  			values.put("lastupcid", bigBook.totalpart);
  			values.put("first",1);  	
  			
  			// No duplicate check is made here; the code 3 branch inserts only after isCollected
  			// returned false.
  			database.insertRow("MY_COLLECTION", values);
  			
  			Toast.makeText(this, R.string.add_bookrack, Toast.LENGTH_SHORT).show();
  			// The same "1" event is posted on removal, so subscribers refresh without knowing the
  			// direction.
  			EventBus.getDefault().post("1");
  		}
  	}
  	
  	/**
  	 * Marks the book's SYNC_INFO rows with TYPE 1, deletes its MY_COLLECTION row and then deletes
  	 * its bookmarks unless the book still has reading history.
  	 */
  	private void removeFromBookrack() {
  		ContentValues values = new ContentValues();
  		values.put("TYPE", 1);
  		database.updateRow("SYNC_INFO", values, "BIGMID = ?", new String[]{bigBookId});
  		
  		database.delete("MY_COLLECTION", "BIGMID=?", new String[]{bigBookId});
  		
  		Cursor cursor = null;
  		try{
  			String sql = "select * from " + "MY_HISTORY" + " where BIGMID = ?";
  			cursor = database.rawQuery(sql, new String[]{bigBookId});
  			// Bookmarks are kept while any MY_HISTORY row exists for the book; errors in the query
  			// are printed and the removal still completes.
  			if(cursor.getCount() <= 0){
  	    		database.delete("BOOK_MARK", "BIGMID=?", new String[]{bigBookId});
  	    	}  
  		}catch(Exception e){
  			e.printStackTrace();
  		}finally{
  			if(cursor!=null){
  				cursor.close();
  			}
  		}
  		
		showMessageById(R.string.remove_bookrack);
		EventBus.getDefault().post("1");
  	}
  	
  	/**
	 * 专辑简介界面
	 */
  	private void showTopicHeader() {
  		// Runs only after the code 1 response has set topicDetail; it makes the header visible
  		// again.
  		if(topicDetail != null && adapter != null) {
  			headerView.setVisibility(View.VISIBLE);
  			//用ImageLoader加载控件
  			imageLoader.displayImage(topicDetail.coverurl, coverImage, mHeaderOptions,null);
  			  			
  			// The click handler reads topicDetail when tapped, so it follows whichever description
  			// was loaded last.
  			if(coverImage != null && topicDetail != null) {
				coverImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BookShopBannerBean banner = new BookShopBannerBean();
						banner.targetargument = topicDetail.targetargument;
						banner.targetmethod = topicDetail.targetmethod;
						banner.title = topicDetail.title;
						banner.cornermark = "";
						banner.name = "";
						banner.description = topicDetail.description;
						if(topicDetail != null && topicDetail.targetmethod != null) {
							// targetmethod "9" means an in-app target written as "id|type". Type
							// "3" opens an album and type "2" opens a topic. Any other split
							// length or type does nothing. A null targetmethod does nothing.
							if("9".equals(topicDetail.targetmethod)) {
								//如果点击跳转内部地址，判断分发类型
								String[] targets = topicDetail.targetargument.split("\\|");
								if(targets.length == 2) {
									if(targets[1].equals("3")) {
										// 跳转点击进入专辑详情
										if(!CommonUtils.isBlank(targets[0])) {
											startActivity(new Intent(BooklistDetailActivity.this, BooklistDetailActivity.class)
											.putExtra("keyword", targets[0])
											.putExtra("tittle", topicDetail.title));
										}else {
											// 如果专辑id不存在，进入专辑首页
											ActivityStack.getInstance().finishAllActivities();
											startActivity(new Intent(BooklistDetailActivity.this, TabSelectActivity.class)
											.putExtra("tag", "2")
											.putExtra("flag",4));
											finish();
										}
									}else if(targets[1].equals("2")) {
										// 跳转点击进入话题详情
										if(!CommonUtils.isBlank(targets[0])) {
											startActivity(new Intent(BooklistDetailActivity.this, TopicDetailActivity.class)
											.putExtra("keyword", targets[0])
											.putExtra("tittle", topicDetail.title)
											.putExtra("isTopicDetail", true));
										}else {
											// 如果话题id不存在，进入话题首页
											startActivity(new Intent(BooklistDetailActivity.this, TabTopicActivity.class));
										}
									}
								}
							}else {
								// Every targetmethod other than "9" goes to the shared banner
								// handler, using a banner built from the description with empty
								// name and corner mark.
								handleBannerClick(BooklistDetailActivity.this, banner,null);
							}
						}
					}
				});
			}
  			
  			//用ImageLoader加载控件
  			imageLoader.displayImage(topicDetail.profileimageurl,headPhoto,avatarOptions,null);
  			// The badge image depends on the user type of the list's author.
  			setBadgeBackground(topicDetail.usertype, verifiedIcon);
	        // 用户昵称
	        upNameText.setText(topicDetail.screenname);
	        // 专辑收藏的人数
	        if(topicDetail.collectcount != null && !TextUtils.isEmpty(topicDetail.collectcount)) {
	        	// A value that is not a number throws here; the exception reaches the catch in
	        	// onHttpResponse, so the description and the book list request are skipped.
	        	int temp = Integer.parseInt(topicDetail.collectcount);
	        	if(temp>9999){
	        		// Integer division drops the last three digits before dividing by 10.0, so the
	        		// value is cut down, not rounded: 123456 gives 123 and then 12.3, and 10000
	        		// gives 1.0.
	        		double temp2 = Math.round(temp/1000)/10.0;
			        collectionNumberText.setText(temp2+getString(R.string.have_collect_count_wan));
	        	}else{
	        		collectionNumberText.setText(temp+" "+getString(R.string.have_collect_count));
	        	}
	        }
	        // 专辑描述
		    if(topicDetail.description != null && !TextUtils.isEmpty(topicDetail.description)) {
				Drawable drawable = getResources().getDrawable(R.drawable.icon_intro);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()); 
				SpannableString sp = new SpannableString(getString(R.string.brief_synopsis));
				ImageSpan imgspan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
				// The icon replaces the first three characters of the brief_synopsis string, so
				// that string must be at least three characters long; the description is then
				// appended after a space.
				sp.setSpan(imgspan, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				briefText.setText(sp);
	        	briefText.append(" "+topicDetail.description);
	        }
	    }
  	}
  	/**
  	 * Returns true when any MY_COLLECTION row has this BIGMID; a failed query is printed and
  	 * counts as not collected. The cursor is closed on every path.
  	 */
  	private boolean isCollected(String bigBookId){
		Cursor cursor = null;
		try{
			String sql = "select * from " + "MY_COLLECTION" + " where BIGMID = ?";
			cursor = database.rawQuery(sql, new String[]{bigBookId});
			if(cursor.getCount() > 0){
	    		return true;
	    	}else{
	    		return false;
	    	}            	
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return false;
  	}
  	
  	/**
  	 * Holds only the appended books, with nothing to clear them; header offsets are handled by the
  	 * item click listener, not here.
  	 */
  	class BookListAdapter extends BaseAdapter {
  		private List<VisitBookModel> items ;
  		
  		public BookListAdapter() {
  			items = new ArrayList<VisitBookModel>();
  		}
  		
		@Override
		public Object getItem(int position) {
			return getBook(position);
		}
		
		public void addItems(List<VisitBookModel> items) {
			this.items.addAll(items);
		}

		@Override
		public int getCount() {
			return items.size();
		}
        
		public VisitBookModel getBook(int position) {
			return items.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// The id is just the adapter index, which is one less than the list position because
			// of the header.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final VisitBookModel book = items.get(position);
			ItemViewHolder holder;
			// A recycled row reuses its holder, so every field below is set again on each bind to
			// clear the previous book's values.
			if(convertView == null) {
				holder = new ItemViewHolder();
				convertView = View.inflate(BooklistDetailActivity.this, R.layout.item_booklist, null);
				holder.coverImage = (RoundedImageView) convertView.findViewById(R.id.book_cover);
				holder.updateTip = (TipTextView) convertView.findViewById(R.id.text_update);
				holder.titleView = (TextView) convertView.findViewById(R.id.book_title);
				holder.authorView = (TextView) convertView.findViewById(R.id.book_author);
				holder.popularityView = (TextView) convertView.findViewById(R.id.book_popularity);
				holder.stateView = (TextView) convertView.findViewById(R.id.book_state);
				holder.synopsisView = (TextView) convertView.findViewById(R.id.book_synopsis);
				holder.discussLayout = (LinearLayout) convertView.findViewById(R.id.book_show_ll);
				holder.discussView = (TextView) convertView.findViewById(R.id.book_show);
				holder.addFavorite = (Button) convertView.findViewById(R.id.add_favorite);
				// updateTip and updateLabel are looked up from the same view id, so they refer to
				// the same widget.
				holder.updateLabel = (TipTextView)convertView.findViewById(R.id.text_update);
				
				convertView.setTag(holder);
			}else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			
			holder.titleView.setText(book.bigbook_name);
			
			// Popularity is hidden on every row.
			holder.popularityView.setVisibility(View.GONE);
			
			if(!TextUtils.isEmpty(book.superscript)){
				holder.updateLabel.setVisibility(View.VISIBLE);
	        	holder.updateLabel.setText(book.superscript);
	        }else{
	        	holder.updateLabel.setVisibility(View.INVISIBLE);
	        }
			
			holder.authorView.setText(book.bigbook_author);
			
			// progresstype "0" shows the finished text and "1" the updating text with the last
			// part name, each in its own fixed ARGB color; any other value clears the text but
			// keeps the previous color.
			if("0".equals(book.progresstype)){
				holder.stateView.setText(getString(R.string.book_updata_end));
				holder.stateView.setTextColor(0xff639dbb);
			}else if("1".equals(book.progresstype)){
				holder.stateView.setText(getString(R.string.book_updata_to)+book.lastpartname);
				holder.stateView.setTextColor(0xffe7370c);
			}else{
				holder.stateView.setText("");
			}
			if(!TextUtils.isEmpty(book.brief)){
				holder.synopsisView.setText(getString(R.string.brief_synopsis)+book.brief);
			}else{
				holder.synopsisView.setText("");
			}
			// Final copies let the click listener reach this row's button and book id after
			// getView returns.
			final ItemViewHolder clickHolder = holder;
			
			final String bookId = book.bigbook_id;
			// isCollected only checks whether bookId has a row in MY_COLLECTION, so this
			// picks the collected or uncollected button image. getView runs this database query
			// for every row bound.
			if(isCollected(bookId)){
				holder.addFavorite.setBackgroundResource(R.drawable.but_collect);
			}else{
				holder.addFavorite.setBackgroundResource(R.drawable.but_collect_);
			}
			holder.addFavorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The button image is set at click time from the current local state, showing
					// the state the code 3 response is expected to produce; the table itself
					// changes only when that response is handled.
					if(CommonUtils.isNetworkAvailable(context)){
						requestBigBook(bookId, ApiConstants.API_BASE_URL + ApiConstants.COMICS_DETAIL_V2_PATH, 3);
						if(isCollected(bookId)){
							clickHolder.addFavorite.setBackgroundResource(R.drawable.but_collect_);
						}else{
							clickHolder.addFavorite.setBackgroundResource(R.drawable.but_collect);
						}
					}else{
						Toast.makeText(context, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
			imageLoader.displayImage(book.coverurl, holder.coverImage, mHeaderOptions, null);
			
			if(!TextUtils.isEmpty(book.bestdiscuss)){
				holder.discussLayout.setVisibility(View.VISIBLE);
				holder.discussView.setText(book.bestdiscuss);
			}else{
				holder.discussLayout.setVisibility(View.GONE);
			}
			return convertView;
		}
  	}
  	
	/**
	 * Tag 3 sends only the book id, while tag 5 also sends app type, channel and version. Unlike
	 * the other requests, being offline shows a network error toast here.
	 */
	public void requestBigBook(String bookId, String url, int tag){
		if(CommonUtils.isNetworkAvailable(this)){
			extraParams.clear();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("bigbookid", bookId);
				if(tag == 5){
					jsonObject.put("apptype", "6");
					jsonObject.put("channel", ChannelUtil.getChannel(this));
					jsonObject.put("appversion", AppUtils.getVersionName(this));
				}
				requestWithUserToken(url, jsonObject.toString(), true, tag);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}else{
			Toast.makeText(BooklistDetailActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}
	
  	/**
  	 * Caches the row's child views in the row's tag, so recycled rows skip the findViewById calls.
  	 */
  	class ItemViewHolder {
  		public RoundedImageView coverImage;
  		public TipTextView updateTip;
  		public TextView titleView;
  		public TextView authorView;
  		public TextView popularityView;
  		public TextView stateView;
  		public TextView synopsisView;
  		public TextView discussView;
  		public LinearLayout discussLayout;
  		public Button addFavorite;
  		public TipTextView updateLabel;
  	}
  	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, and repeats from a held key fall through; it
        // mirrors the back button, then returns false after finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	if("MainActivity".equals(adSource)){
				Intent intent = new Intent(BooklistDetailActivity.this, TabSelectActivity.class);
				startActivity(intent);
			}
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
