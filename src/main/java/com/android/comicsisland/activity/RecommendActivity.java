/*
 * Shows three rows of comics recommended for one book: books on the same subject, books by the
 * same authors, and top books, with up to three cover-and-title slots per row. onCreate reads the
 * book's id, name, "@@"-separated authors and subject from the launching Intent before initViews,
 * because the row headers are built from them. loadData posts them as JSON, and handleResponse
 * fills the three bean lists and their slots from the reply. Tapping a cover opens
 * BookDetailActivity for the book at that index, and leaving writes the book id and name into
 * TabSelectActivity's static fields and decrements ApiUrls.STATE_D.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.RecommendBean;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.NetUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 相关推荐
 * 
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shared by all nine cover images; built once in onCreate before any image request can use it.
	 */
	private DisplayImageOptions imageOptions;
	
	/**
	 * These two panels swap with network state: onCreate shows errorLayout when offline, and the
	 * retry button swaps back once loadData has been issued.
	 */
	private LinearLayout contentLayout = null;
	private RelativeLayout errorLayout = null;
	private Button disconnectButton = null;
	private Button backButton = null;
	
	private TextView subjectView = null;
	private TextView authorView = null;
	private TextView hotBookView = null;
	private ImageView subImage1 = null;
	private ImageView subImage2 = null;
	private ImageView subImage3 = null;
	private TextView subNameView1 = null;
	private TextView subNameView2 = null;
	private TextView subNameView3 = null;

	private ImageView autImage1 = null;
	private ImageView autImage2 = null;
	private ImageView autImage3 = null;
	private TextView autNameView1 = null;
	private TextView autNameView2 = null;
	private TextView autNameView3 = null;

	private ImageView topImage1 = null;
	private ImageView topImage2 = null;
	private ImageView topImage3 = null;
	private TextView topNameView1 = null;
	private TextView topNameView2 = null;
	private TextView topNameView3 = null;
	
	/**
	 * Values from the launching Intent; bookId12 and bookName are also handed back to
	 * TabSelectActivity on exit.
	 */
	private String bookId12 = null;
	private String bookName = null;
	private String[] authorNames = null;
	private String subjectName = null;
	private String channelId = null;
	/**
	 * Read from getDeviceInfoJson in onCreate and sent with every request built by loadData.
	 */
	private String deviceId = null;
	private String macAddress = null;
	
	/**
	 * Beans from the last successful reply, indexed the same as the three slots of each row;
	 * onClick checks their sizes so a slot without a book does nothing.
	 */
	private ArrayList<RecommendBean> subjectBooks = new ArrayList<RecommendBean>();
	private ArrayList<RecommendBean> authorBooks = new ArrayList<RecommendBean>();
	private ArrayList<RecommendBean> topBooks = new ArrayList<RecommendBean>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend);
		
		// Loading, empty URI and failure all show the same placeholder; covers are cached in
		// memory only, and RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_bookrack)
				.showImageForEmptyUri(R.drawable.loading_bookrack).showImageOnFail(R.drawable.loading_bookrack)
				.cacheInMemory(true).cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565).build();

		Intent intent2 = getIntent();
		bookId12 = intent2.getStringExtra("bigbook_id");
		bookName = intent2.getStringExtra("bigbook_name");
		// The author list is split only when the extra is present and non-empty, so authorNames is
		// either null or holds at least one entry.
		if (intent2.getStringExtra("bigbook_author") != null && !"".equals(intent2.getStringExtra("bigbook_author"))) {
			authorNames = intent2.getStringExtra("bigbook_author").split("@@");
		}
		subjectName = intent2.getStringExtra("subject_name");
		channelId = getChannelId();
		String deviceInfoJson = getDeviceInfoJson(this);
		deviceId = NetUtils.getJsonValue(deviceInfoJson, "device_id");
		macAddress = NetUtils.getJsonValue(deviceInfoJson, "mac");

		// initViews must follow the Intent parsing above, because it writes subjectName and
		// authorNames into the headers, and must precede loadData, whose reply handler writes into
		// the views it looks up.
		initViews();

		// Offline, no request is made; INVISIBLE hides the content while keeping its layout space,
		// and the error panel offers a retry.
		if(NetUtils.isNetworkAvailable(this)){
			loadData();
		}else{
			contentLayout.setVisibility(View.INVISIBLE);
			errorLayout.setVisibility(View.VISIBLE);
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
	public void initViews(){
		contentLayout = (LinearLayout)findViewById(R.id.layout1);
		errorLayout	= (RelativeLayout)findViewById(R.id.layout2);
		disconnectButton = (Button)findViewById(R.id.disconnect);
		disconnectButton.setOnClickListener(this);
		backButton = (Button)findViewById(R.id.back);
		backButton.setOnClickListener(this);
		
		subjectView = (TextView)findViewById(R.id.subject);
		subjectView.setText(subjectName + this.getResources().getString(R.string.recomm_sub));
		authorView = (TextView)findViewById(R.id.author);
		String author = "";
		// Only the first two authors appear, joined with no separator: {"A","B","C"} gives "AB";
		// with no authors the header is just the resource text.
		if (authorNames != null && !"".equals(authorNames)) {
			if (authorNames.length >= 2) {
				author = authorNames[0] + authorNames[1];
			} else {
				author = authorNames[0];
			}
		}
		authorView.setText(author + this.getResources().getString(R.string.recomm_aut));
		hotBookView = (TextView)findViewById(R.id.hotbook);
		hotBookView.setText(this.getResources().getString(R.string.recomm_top));
		
		subNameView1 = (TextView)findViewById(R.id.sub_name_1);
		subNameView2 = (TextView)findViewById(R.id.sub_name_2);
		subNameView3 = (TextView)findViewById(R.id.sub_name_3);

		autNameView1 = (TextView)findViewById(R.id.aut_name_1);
		autNameView2 = (TextView)findViewById(R.id.aut_name_2);
		autNameView3 = (TextView)findViewById(R.id.aut_name_3);

		topNameView1 = (TextView)findViewById(R.id.top_name_1);
		topNameView2 = (TextView)findViewById(R.id.top_name_2);
		topNameView3 = (TextView)findViewById(R.id.top_name_3);

		subImage1 = (ImageView)findViewById(R.id.sub_image_1);
		subImage1.setOnClickListener(this);
		subImage2 = (ImageView)findViewById(R.id.sub_image_2);
		subImage2.setOnClickListener(this);
		subImage3 = (ImageView)findViewById(R.id.sub_image_3);
		subImage3.setOnClickListener(this);
		
		autImage1 = (ImageView)findViewById(R.id.aut_image_1);
		autImage1.setOnClickListener(this);
		autImage2 = (ImageView)findViewById(R.id.aut_image_2);
		autImage2.setOnClickListener(this);
		autImage3 = (ImageView)findViewById(R.id.aut_image_3);
		autImage3.setOnClickListener(this);
		
		topImage1 = (ImageView)findViewById(R.id.top_image_1);
		topImage1.setOnClickListener(this);
		topImage2 = (ImageView)findViewById(R.id.top_image_2);
		topImage2.setOnClickListener(this);
		topImage3 = (ImageView)findViewById(R.id.top_image_3);
		topImage3.setOnClickListener(this);
		
		// Covers are 118/480 of the screen width with a 118:153 aspect ratio, in integer math: at
		// screenWidth 720, imgW = 84960/480 = 177 and imgH = 27081/118 = 229.
		int imgW = screenWidth * 118 /480;
		int imgH = imgW * 153 / 118;
		// One LayoutParams instance, taken from subImage1, is set on all nine images, so a later
		// change to it through any image affects every one of them.
		ViewGroup.LayoutParams params = subImage1.getLayoutParams();
		params.height = imgH;
		params.width = imgW;
		subImage1.setLayoutParams(params);
		subImage2.setLayoutParams(params);
		subImage3.setLayoutParams(params);
		
		autImage1.setLayoutParams(params);
		autImage2.setLayoutParams(params);
		autImage3.setLayoutParams(params);
		
		topImage1.setLayoutParams(params);
		topImage2.setLayoutParams(params);
		topImage3.setLayoutParams(params);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key other than back gets the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				// Back hands the book id and name to TabSelectActivity's static fields, decrements
				// ApiUrls.STATE_D and finishes; returning true consumes the key so default back
				// handling does not also run.
				TabSelectActivity.pendingTag = bookId12;
				TabSelectActivity.pendingUrl = bookName;
			    ApiUrls.STATE_D--;
				finish();
				break;
		}
		return true;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:	
			// Same exit steps as the back key in onKeyDown, so both ways out leave
			// TabSelectActivity and ApiUrls.STATE_D in the same state.
			ApiUrls.STATE_D--;
			TabSelectActivity.pendingTag = bookId12;
			TabSelectActivity.pendingUrl = bookName;
			finish();
			break;
		case R.id.disconnect:
			// Retry does nothing while still offline; when online it sends the request and shows
			// the content panel before the reply arrives.
			if(NetUtils.isNetworkAvailable(this)){
				loadData();
				contentLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.sub_image_1:
			// Cover slot N opens the Nth book of its row only when the list holds at least N
			// entries, so tapping an empty slot is ignored.
			if (subjectBooks.size() >= 1) {
				openBookDetail(subjectBooks.get(0).getBigbook_id(), subjectBooks.get(0).getBigbook_name());
				String bookName = subjectBooks.get(0).getBigbook_name();
				Map<String, String> mapText = new HashMap<>();
				if (bookName != null && !"".equals(bookName)) {
					mapText.put("bookname", bookName);
				}
			}
			break;
		case R.id.sub_image_2:
			if (subjectBooks.size() >= 2) {
				openBookDetail(subjectBooks.get(1).getBigbook_id(), subjectBooks.get(1).getBigbook_name());
				String bookName = subjectBooks.get(1).getBigbook_name();
				Map<String, String> mapText = new HashMap<>();
				if (bookName != null && !"".equals(bookName)) {
					mapText.put("bookname", bookName);
				}
			}
			break;
		case R.id.sub_image_3:
			if (subjectBooks.size() >= 3) {
				openBookDetail(subjectBooks.get(2).getBigbook_id(), subjectBooks.get(2).getBigbook_name());
				String bookName = subjectBooks.get(2).getBigbook_name();
				Map<String, String> mapText = new HashMap<>();
				if (bookName != null && !"".equals(bookName)) {
					mapText.put("bookname", bookName);
				}
			}
			break;
		case R.id.aut_image_1:
			if (authorBooks.size() >= 1) {
				openBookDetail(authorBooks.get(0).getBigbook_id(), authorBooks.get(0).getBigbook_name());
				String bookName = authorBooks.get(0).getBigbook_name();
				Map<String, String> mapText = new HashMap<>();
				if (bookName != null && !"".equals(bookName)) {
					mapText.put("bookname", bookName);
				}
			}
			break;
		case R.id.aut_image_2:
			if (authorBooks.size() >= 2) {
				openBookDetail(authorBooks.get(1).getBigbook_id(), authorBooks.get(1).getBigbook_name());
				String bookName = authorBooks.get(1).getBigbook_name();
				Map<String, String> mapText = new HashMap<>();
				if (bookName != null && !"".equals(bookName)) {
					mapText.put("bookname", bookName);
				}
			}
			break;
		case R.id.aut_image_3:
			if (authorBooks.size() >= 3) {
				openBookDetail(authorBooks.get(2).getBigbook_id(), authorBooks.get(2).getBigbook_name());
				String bookName = authorBooks.get(2).getBigbook_name();
				Map<String, String> mapText = new HashMap<>();
				if (bookName != null && !"".equals(bookName)) {
					mapText.put("bookname", bookName);
				}
			}
			break;
		case R.id.top_image_1:
			if (topBooks.size() >= 1) {
				openBookDetail(topBooks.get(0).getBigbook_id(), topBooks.get(0).getBigbook_name());
				String bookName = topBooks.get(0).getBigbook_name();
				Map<String, String> mapText = new HashMap<>();
				if (bookName != null && !"".equals(bookName)) {
					mapText.put("bookname", bookName);
				}
			}
			break;
		case R.id.top_image_2:
			if (topBooks.size() >= 2) {
				openBookDetail(topBooks.get(1).getBigbook_id(), topBooks.get(1).getBigbook_name());
				String bookName = topBooks.get(1).getBigbook_name();
				Map<String, String> mapText = new HashMap<>();
				if (bookName != null && !"".equals(bookName)) {
					mapText.put("bookname", bookName);
				}
			}
			break;
		case R.id.top_image_3:
			if (topBooks.size() >= 3) {
				openBookDetail(topBooks.get(2).getBigbook_id(), topBooks.get(2).getBigbook_name());
				String bookName = topBooks.get(2).getBigbook_name();
				Map<String, String> mapText = new HashMap<>();
				if (bookName != null && !"".equals(bookName)) {
					mapText.put("bookname", bookName);
				}
			}
			break;
		}
	}
	public void loadData() {
		// Book id and subject go in one-element arrays and every author is sent, e.g.
		// {"bookid":["12"],"authorname":["A","B"],"subjectname":["X"],...}; with no authors
		// authorname is an empty array.
		JSONArray bookIds = new JSONArray();
		bookIds.put(bookId12);
		
		JSONArray authorNames1 = new JSONArray();
		if (authorNames != null && !"".equals(authorNames)) {
			for (int i = 0; i < authorNames.length; i++) {
				authorNames1.put(authorNames[i]);
			}
		}
		
		JSONArray subjectNames = new JSONArray();
		subjectNames.put(subjectName);
		
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put("bookid", bookIds);
			requestJson.put("authorname", authorNames1);
			requestJson.put("subjectname", subjectNames);
			requestJson.put("channelid", channelId);
			requestJson.put("deviceid", deviceId);
			requestJson.put("mac", macAddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Checked again here: offline, only a toast is shown and no request is made.
		if(NetUtils.isNetworkAvailable(this)){
			// Clears the extraParams inherited from BaseActivity before posting.
			extraParams.clear();
			
			try {
				// The body is the whole request JSON text, URL-encoded as UTF-8.
				String param1 = URLEncoder.encode(requestJson.toString(),"utf-8");
				postRawBody(ApiUrls.API_BASE_URL + ApiUrls.GLTJ_V2_PATH, param1, true, -1);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(RecommendActivity.this, R.string.detail_net_error, Toast.LENGTH_LONG).show();
		}	
	}
	@Override
	protected void handleResponse(String response, int id) {
		super.handleResponse(response, id);
		// A null reply and any code other than "200" both end in the same toast and leave the rows
		// unchanged.
		if (response == null) {
			showToast("Please try again later.", 0);
		} else if ("200".equals(NetUtils.getJsonValue(response, "code"))) {
			// The reply's info object holds the three book arrays, each handled the same way
			// below.
			String infoJson = NetUtils.getJsonValue(response, "info");
			String subBooksJson = NetUtils.getJsonValue(infoJson, "subjectBigBooks");
			String autBooksJson = NetUtils.getJsonValue(infoJson, "authorBigBooks");
			String topBooksJson = NetUtils.getJsonValue(infoJson, "topBigBooks");
			
			// Requiring more than 2 characters skips an empty array "[]", so an empty row in the
			// reply keeps the previous books and covers instead of clearing them.
			if (subBooksJson != null && !"".equals(subBooksJson) && subBooksJson.length() > 2) {
				Type type = new TypeToken<ArrayList<RecommendBean>>(){}.getType();
				Gson gson = new Gson();
				subjectBooks.clear();
				// Gson returns a new list that replaces the field; the clear() above only empties
				// the old list object.
				subjectBooks = gson.fromJson(subBooksJson, type);
				// Only indexes 0 to 2 are shown; later books stay in the list without a slot, and
				// with fewer than three books the remaining slots keep what they showed before.
				for (int i = 0; i < subjectBooks.size(); i ++) {
					RecommendBean book = subjectBooks.get(i);
					switch (i) {
					case 0:
						imageLoader.displayImage(book.getCoverurl(), subImage1, imageOptions, null);
						subNameView1.setText(book.getBigbook_name());
						break;
					case 1:
						imageLoader.displayImage(book.getCoverurl(), subImage2, imageOptions, null);
						subNameView2.setText(book.getBigbook_name());
						break;
					case 2:
						imageLoader.displayImage(book.getCoverurl(), subImage3, imageOptions, null);
						subNameView3.setText(book.getBigbook_name());
						break;
					}
				}
			}
			// Same rules as the subject row: an empty array is skipped and at most three books are
			// shown.
			if (autBooksJson != null && !"".equals(autBooksJson) && autBooksJson.length() > 2) {
				Type type = new TypeToken<ArrayList<RecommendBean>>(){}.getType();
				Gson gson = new Gson();
				authorBooks.clear();
				authorBooks = gson.fromJson(autBooksJson, type);
				for (int i = 0; i < authorBooks.size(); i ++) {
					RecommendBean book = authorBooks.get(i);
					switch (i) {
					case 0:
						imageLoader.displayImage(book.getCoverurl(), autImage1, imageOptions, null);
						autNameView1.setText(book.getBigbook_name());
						break;
					case 1:
						imageLoader.displayImage(book.getCoverurl(), autImage2, imageOptions, null);
						autNameView2.setText(book.getBigbook_name());
						break;
					case 2:
						imageLoader.displayImage(book.getCoverurl(), autImage3, imageOptions, null);
						autNameView3.setText(book.getBigbook_name());
						break;
					}
				}
			}
			// Same rules again for the top row, filling topImage1 to topImage3.
			if (topBooksJson != null && !"".equals(topBooksJson) && topBooksJson.length() > 2) {
				Type type = new TypeToken<ArrayList<RecommendBean>>(){}.getType();
				Gson gson = new Gson();
				topBooks.clear();
				topBooks = gson.fromJson(topBooksJson, type);
				for (int i = 0; i < topBooks.size(); i ++) {
					RecommendBean book = topBooks.get(i);
					switch (i) {
					case 0:
						imageLoader.displayImage(book.getCoverurl(), topImage1, imageOptions, null);
						topNameView1.setText(book.getBigbook_name());
						break;
					case 1:
						imageLoader.displayImage(book.getCoverurl(), topImage2, imageOptions, null);
						topNameView2.setText(book.getBigbook_name());
						break;
					case 2:
						imageLoader.displayImage(book.getCoverurl(), topImage3, imageOptions, null);
						topNameView3.setText(book.getBigbook_name());
						break;
					}
				}
			}
		} else {
			showToast("Please try again later.", 0);
		}
	}
	public void openBookDetail(String bookId,String bookName){
		// Both id and name must be non-empty, though only the id is passed on, under the key
		// "bigBookId".
		if(bookId!=null && !"".equals(bookId) && bookName!=null && !"".equals(bookName)){
			Intent i = new Intent(RecommendActivity.this,BookDetailActivity.class);
			i.putExtra("bigBookId",bookId);
			startActivity(i);
		}
	}

}
