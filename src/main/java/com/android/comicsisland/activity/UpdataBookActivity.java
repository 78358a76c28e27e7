/*
 * Links locally stored books to their "big book" records from the server, then opens
 * TabSelectActivity. onCreate opens the database and gathers the MID of every BOOK_INFO row. It
 * then gathers the MY_COLLECTION entries whose bigmid is null and posts their ids as
 * {"bookids":[...]}. onRequestResult parses the returned "comic" array and passes it to
 * updateLocalBooks. On a worker thread, that method fetches chapters and details per big book and
 * writes files for locally held books. It then stamps the big-book id and name into the history,
 * bookmark, collection, info, page and comic tables. Both the nothing-to-do path and the finished
 * thread set the "updatabigbook" preference.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BigBook_BookBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.userfunction.ComicApi;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdataBookActivity extends BaseActivity {
	private DatabaseOperator dbHelper13;
	private List<String> orphanBookIds;
	private List<BigBook_BookBean> bigBooks;
	private List<String> localBookIds = new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatabook);
		// The same opened helper is used later from the worker thread in updateLocalBooks.
		this.dbHelper13 = DatabaseOperator.getInstance(this);
		this.dbHelper13.open();
		
		// localBookIds decides later whether chapter and detail files are written to the download
		// folder.
		Cursor locals = dbHelper13.rawQuery("select * from BOOK_INFO", null);
		while(locals.moveToNext()) {
			localBookIds.add(locals.getString(locals.getColumnIndex("MID")));
		}
		locals.close();
		
		 if(!CommonUtils.isNetworkAvailable(this)){
				Toast.makeText(this, getResources().getString(R.string.update_notice), Toast.LENGTH_LONG).show();
				finish();
		 }
		 //查询有多少没有大神的书
		 showLoading();
		 orphanBookIds = new ArrayList<String>();
		 Cursor mycollections=dbHelper13.rawQuery("select mid from MY_COLLECTION where bigmid is null",null);
		 while(mycollections.moveToNext()) {
			 orphanBookIds.add(mycollections.getString(mycollections.getColumnIndex("MID")));
		 }
		 mycollections.close();
		 // For example, orphans "12" and "34" are posted as {"bookids":["12","34"]}.
		 if(!orphanBookIds.isEmpty()) {
			 JSONObject books = new JSONObject();
			 try {
				JSONArray bookids = new JSONArray();
				for (int i = 0; i < orphanBookIds.size(); i++) {
					bookids.put(orphanBookIds.get(i));
				}
				books.put("bookids", bookids);
				requestUpdate(books);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 } else {
			 // With no unlinked collection entries there is nothing to fetch, so the migration is
			 // marked done right away.
			 openMainScreen();
			 putBooleanPref("updatabigbook",true);
		 }
	}
	public void openMainScreen() {
		startActivity(new Intent(this, TabSelectActivity.class));
		finish();
	}
	private void requestUpdate(JSONObject ids) {
		// extraParams is shared state from BaseActivity; clearing it keeps values from earlier
		// requests out of this post.
		extraParams.clear();
		postJsonRequest(ApiConstants.API_BASE_URL + ApiConstants.BIG_BOOK_BY_BOOK_ID_V2_PATH, ids, false,-1);
	}
	@Override
	protected void onRequestResult(String result, int id) {
		super.onRequestResult(result,id);
		// A null result only shows a toast. A non-200 code or an empty list opens the main screen
		// without setting the "updatabigbook" preference.
		if(result==null){
			showToast("Please try again later.", 0);
		} else if ("200".equals(CommonUtils.getJsonString(result, "code"))) {
			result = CommonUtils.getJsonString(result, "info");
			String cahpters = CommonUtils.getJsonString(result, "comic");
			// A length of 2 or less treats "[]" or "{}" as having no books.
			if(cahpters==null||"".equals(cahpters)||(cahpters.length()<=2)){
				openMainScreen();
			} else {
				Type type = new TypeToken<ArrayList<BigBook_BookBean>>(){}.getType();
				bigBooks = new Gson().fromJson(cahpters,type);
				if(bigBooks==null||bigBooks.isEmpty()){
					openMainScreen();
				} else {
					updateLocalBooks(bigBooks);
				}
			}
		} else {
			openMainScreen();
		}
	}
	public void updateLocalBooks(final List<BigBook_BookBean> books) {
		// Each book needs two blocking API calls, so the whole loop runs off the UI thread.
		Thread pthread = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < books.size(); i++) {
					String chapters = "";
					// Chapters are fetched only for a non-empty bigbook_id, but details are
					// requested for every entry.
					if (!CommonUtils.isEmpty(books.get(i).bigbook_id)) {
						chapters = ComicApi.getBigBookChapters(UpdataBookActivity.this, books.get(i).bigbook_id);
					}
					String details = ComicApi.getBigBookDetail(UpdataBookActivity.this, books.get(i).bigbook_id);
					// Files are written only for downloaded books whose bigbook_id is a single
					// path segment, so the folder sits directly under the download path.
					if(localBookIds.contains(books.get(i).book_id) && isSingleFileName(books.get(i).bigbook_id)) {
						String folderPath = PrefsUtils.getString(UpdataBookActivity.this, "DownloadPath", "path", "") + "/" + books.get(i).bigbook_id;
						if(!CommonUtils.isEmpty(chapters)){
							// File names are the id plus a suffix: id 123 gives "123s" for
							// chapters and "123p" for details.
							CommonUtils.writeFile(folderPath, books.get(i).bigbook_id + "s", chapters);
						}
						if(!CommonUtils.isEmpty(details)){
							CommonUtils.writeFile(folderPath, books.get(i).bigbook_id + "p", details);
						}
					}
					// Each parser returns null for null input and an empty list for a non-200
					// code, and both cases skip the updates below.
					List<BigBookBean> bigBookCHapters = parseBigBooks(chapters);
					List<SourceBean> sourceBeans = parseSources(details);
					// Only the first chapter entry supplies the big-book id and name written for
					// every source book.
					if (bigBookCHapters != null && sourceBeans != null && bigBookCHapters.size() > 0 && sourceBeans.size() > 0) {
						boolean isUpdate = false;
						for (int j = 0; j < sourceBeans.size(); j++) {
							// book ids come from the server, so they are bound as arguments
							String[] whereArgs = new String[]{String.valueOf(sourceBeans.get(j).book_id)};
							ContentValues cv = new ContentValues();
							cv.put("BIGMID", bigBookCHapters.get(0).bigbook_id);
							cv.put("BIGMNAME", bigBookCHapters.get(0).bigbook_name);
							// The same values in cv are reused below for PAGE_INFO and COMIC_INFO.
							dbHelper13.updateRow("MY_HISTORY", cv, "MID = ?", whereArgs);

							ContentValues mark = new ContentValues();
							mark.put("BIGMID", bigBookCHapters.get(0).bigbook_id);
							mark.put("BIGMNAME", bigBookCHapters.get(0).bigbook_name);
							dbHelper13.updateRow("BOOK_MARK", mark, "MID = ?", whereArgs);

							ContentValues mycollection = new ContentValues();
							mycollection.put("BIGMID", bigBookCHapters.get(0).bigbook_id);
							mycollection.put("BIGMNAME", bigBookCHapters.get(0).bigbook_name);
							mycollection.put("LASTSELECT", 0);
							// FIRST is 1 until some earlier source's MY_COLLECTION update returns
							// true, and 0 after that. For sources A (no row), B and C, A and B get
							// 1 and C gets 0.
							if (isUpdate)
								mycollection.put("FIRST", 0);
							else
								mycollection.put("FIRST", 1);
							isUpdate = dbHelper13.updateRow("MY_COLLECTION", mycollection, "MID = ?", whereArgs);

							ContentValues info = new ContentValues();
							info.put("BIGMID", bigBookCHapters.get(0).bigbook_id);
							info.put("BIGMNAME", bigBookCHapters.get(0).bigbook_name);
							info.put("UPDATACNAME", sourceBeans.get(j).updatemessage);
							dbHelper13.updateRow("BOOK_INFO", info, "MID = ?", whereArgs);

							dbHelper13.updateRow("PAGE_INFO", cv, "MID = ?", whereArgs);
							dbHelper13.updateRow("COMIC_INFO", cv, "MID = ?", whereArgs);
						}
					}
				}
				// This runs after every book is processed, even when some were skipped, so the
				// migration is recorded as done.
				putBooleanPref("updatabigbook",true);
				hideLoading();
				openMainScreen();
			}
		});
		pthread.start();
    }
	/**
	 * This rejects null, empty, "." and "..", and any name that File.getName changes. For example,
	 * "a/b" yields "b", so it fails, while "123" passes.
	 */
	private static boolean isSingleFileName(String name) {
		return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name)
				&& new File(name).getName().equals(name);
	}
	/**
	 * This reads info.comicssource. A null input gives a toast and null, and a non-200 code gives
	 * an empty list.
	 */
	protected List<SourceBean> parseSources(String result) {
		List<SourceBean> isNightSupport= new ArrayList<SourceBean>();
		if(result==null){
			showToast("Please try again later.", 0);
			isNightSupport=null;
		} else if ("200".equals(CommonUtils.getJsonString(result, "code"))) {
			result = CommonUtils.getJsonString(result, "info");
			result = CommonUtils.getJsonString(result, "comicssource");
			ArrayList<SourceBean> success = new ArrayList<SourceBean>();
			// "[]" or a shorter string is skipped and leaves the list empty.
			if (result.length() > 2) {
				Type type = new TypeToken<ArrayList<SourceBean>>(){}.getType();
				success = new Gson().fromJson(result, type);
			} 
			if (success == null || success.size() <= 0) {
				showToast("Please try again later.", 0);
			} else {
				isNightSupport.addAll(success);
			}
		}
		return isNightSupport;
	}
	/**
	 * This mirrors parseSources but reads info.comicsdetail, and it toasts only when a non-trivial
	 * array parses to nothing.
	 */
	private List<BigBookBean> parseBigBooks(String result) {
		List<BigBookBean> bigbooks= new ArrayList<BigBookBean>();
		if(result==null){
			showToast("Please try again later.", 0);
			bigbooks=null;
		} else if ("200".equals(CommonUtils.getJsonString(result, "code"))) {
			result = CommonUtils.getJsonString(result, "info");
			result=CommonUtils.getJsonString(result, "comicsdetail");
			ArrayList<BigBookBean> success = new ArrayList<BigBookBean>();
			if (result.length() > 2) {
				Type type = new TypeToken<ArrayList<BigBookBean>>(){}.getType();
				success = new Gson().fromJson(result, type);
				if (success == null || success.size() <= 0) {
					showToast("Please try again later.", 0);
				} else {
					bigbooks.addAll(success);
				}
			} 
		}
		return bigbooks;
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
		// The back key finishes without opening the main screen and consumes the event.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {//监控/拦截/屏蔽返回键
			finish();
		}

		return true;
	}
}
