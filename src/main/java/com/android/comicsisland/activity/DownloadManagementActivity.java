/*
 * Shows the chapters of one comic, picked by the MID extra, from the BOOK_INFO table, and lets the
 * user start or pause them all, open the edit screen, or fetch the comic's detail to download more
 * chapters. queryBookList fills the adapter from the database, and refreshPauseButton works out
 * the start/pause label and the allDownloading flag from the same table. While the screen is in
 * the foreground, the activity is the DownloadManager2 listener. Progress reaches it through
 * sendStatusMessage and is posted to handler, which applies it on the main thread. Start and pause
 * requests go to the download service as Intents carrying MID/CID pairs, and "download more"
 * chains two network requests that onResponse answers.
 */
package com.android.comicsisland.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.adapter.DownloadAdapter4;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.download.DownloadManager2;
import com.android.comicsisland.listener.DownloadListener2;
import com.android.comicsisland.preferences.DiskUtils;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DownloadPathUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManagementActivity extends BaseActivity implements View.OnClickListener,DownloadListener2 {
	private ListView listView;
	public DownloadAdapter4 adapter;
	private Button editButton;
	public DatabaseOperator dbHelper8;
	private TextView downloadMoreView,downloadAllView;
	public DownloadManagementActivity activity;
	private Button backButton;
	private TextView spaceText;
	/**
	 * Comic id from the launching Intent. Every BOOK_INFO query on this screen is filtered by it,
	 * and it is passed on to the edit screen.
	 */
	private String mid;

	/**
	 * Chooses what the download_all button does: false starts everything, true pauses.
	 * refreshPauseButton sets it from the database, and onResume clears it first so it is
	 * recomputed.
	 */
	private Boolean allDownloading = false;

	private TextView titleView;
	/**
	 * May be empty when the Intent lacks BIGBOOKID. queryBookList then copies it from the first
	 * row's BIGMID, and fetchBigBookDetail does nothing while it is still empty.
	 */
	private String bigBookId;
	private String bookName;
	/**
	 * Set by the detail response (callback 103) and read again by the source response (callback
	 * 102), so 102 relies on 103 having run first.
	 */
	public BigBookBean bigBook;
	public SourceBean source;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_download_management);
		dbHelper8 = DatabaseOperator.getInstance(DownloadManagementActivity.this);
		dbHelper8.open();
		Intent i = getIntent();
		mid = i.getStringExtra("MID");
		bookName = i.getStringExtra("NAME");
		bigBookId = i.getStringExtra("BIGBOOKID");

		initViews();
	}

	@Override
	protected void onRestart() {
		// Redraws the rows already held. onResume, which follows, reloads them from the database
		// anyway.
		super.onRestart();

		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		// The 2000 ms delay shows the list and button first and computes folder sizes afterwards.
		super.onResume();
		allDownloading = false;
		loadBookList();
		refreshPauseButton();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshSpaceInfo();
			}
		}, 2000);

		// The listener is registered only while the screen is in the foreground and is removed in
		// onPause. This keeps progress callbacks away from a hidden activity. activity is set in
		// initViews, which runs from onCreate, so it is non-null here.
		DownloadManager2.getInstance(activity).setListener(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		DownloadManager2.getInstance(activity).clearListener(activity);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String mid;
			String cid;
			int CurSize;
			int CurrentSize;

			// The payload order comes from sendStatusMessage: {mid, cid, sum, total}, so CurSize
			// holds sum and CurrentSize holds total.
			Object[] param = (Object[]) msg.obj;
			mid = param[0].toString();
			cid = param[1].toString();
			CurSize = Integer.parseInt(param[2].toString());
			CurrentSize = Integer.parseInt(param[3].toString());
			// Codes 1 to 3 update a single row in place. Code 0 reloads the whole list and the
			// disk usage. Any other code only refreshes the button.
			switch (msg.what) {
				case 1:
					if (adapter != null)
						adapter.updateStatus(mid, cid, msg.what, CurSize, CurrentSize);
					break;
				case 2:
					if (adapter != null)
						adapter.updateStatus(mid, cid, msg.what, CurSize, CurrentSize);
					break;
				case 3:
					if (adapter != null)
						adapter.updateStatus(mid, cid, msg.what, CurSize, CurrentSize);
					break;
				case 0:
					loadBookList();
					refreshSpaceInfo();
					break;
			}
			// Runs after every message, so the button label and allDownloading follow each status
			// change. The cost is one database query per progress message.
			refreshPauseButton();
		}
	};

	public void initViews() {
		// The lifecycle methods pass activity to DownloadManager2, so it has to be set before
		// onResume runs.
		activity = this;
		titleView = (TextView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.listView1);
		// The adapter exists before any data. queryBookList later hands it a list through setData.
		adapter = new DownloadAdapter4(activity, 0, listView);
		listView.setAdapter(adapter);
		downloadMoreView = (TextView) findViewById(R.id.download_more);
		downloadMoreView.setOnClickListener(this);
		downloadAllView = (TextView) findViewById(R.id.download_all);
		downloadAllView.setOnClickListener(this);
		editButton = (Button) findViewById(R.id.edit_download);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DownloadManagementActivity.this,
						DownloadManagementEditActivity.class);
				intent.putExtra("MID", mid);
				intent.putExtra("NAME", bookName);
				startActivity(intent);
			}
		});
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		spaceText = (TextView) findViewById(R.id.space_text);
	}

	private void refreshSpaceInfo() {
		// Uses the stored download folder, creating it if it is missing, so the size lookup has a
		// directory to measure. The free-space figure comes from getDownloadPath instead.
		String filePath = PrefsUtils.getString(activity, "DownloadPath",
				"path", "");
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		DiskUtils.getDirSizeText(file);
		try {
			// Fills the download_sdcard_info format string with two values: the size of the
			// download folder, then the free space. Any failure is printed and leaves the old text
			// in place.
			spaceText.setText(String.format(
					getString(R.string.download_sdcard_info),
					DiskUtils.getDirSizeText(file),
					DiskUtils.getAvailableSizeText(getDownloadPath())));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getDownloadPath() {
		// Picks the root used for the free-space figure. If the stored path starts with the app's
		// external download directory, that directory is used; otherwise the external storage root
		// is used. For example, with stored "/a/b/c" and newPath "/a/b", it returns "/a/b". It
		// returns "" if anything throws.
		String path = "";
		try {
			path = PrefsUtils.getString(this, "DownloadPath", "path", "");
			String defPath = Environment.getExternalStorageDirectory().getPath();
			String newPath = DownloadPathUtils.getExternalDownloadDir(this);
			if (CommonUtils.isEmpty(newPath)) {
				path = defPath;
			} else {
				if (path.startsWith(newPath)) {
					path = newPath;
				} else {
					path = defPath;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			path = "";
		}
		return path;
	}

	/**
	 * 加载书列表显示信息
	 */
	public void loadBookList() {
		// Sorted by PARTNUM, so the rows appear in chapter order.
		String sql = "select * from BOOK_INFO where MID = ? order by PARTNUM asc";
		queryBookList(sql, new String[]{String.valueOf(mid)});
	}

	/**
	 * 返回标题页时,判断是否存在相关漫画的下载项
	 */
	public void refreshPauseButton() {
		Cursor cu;
		// Any row whose STATES is 1 or 2 switches the button to "pause all" and sets
		// allDownloading. Otherwise the button offers "start all".
		String str = "select * from BOOK_INFO where MID = ? and STATES == 1 or MID = ? and STATES == 2 ";
		cu = dbHelper8.rawQuery(str, new String[]{String.valueOf(mid), String.valueOf(mid)});
		// The cursor is closed in finally even when reading fails, and allDownloading then keeps
		// its earlier value.
		try {
			cu.moveToFirst();
			if (cu.getCount() > 0) {
				downloadAllView.setText(getString(R.string.download_all_pause));
				Drawable drawable = getResources().getDrawable(R.drawable.stop_red);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				downloadAllView.setCompoundDrawables(drawable, null, null, null);
				allDownloading = true;
			} else {
				downloadAllView.setText(getString(R.string.download_all_start));
				Drawable drawable = getResources().getDrawable(R.drawable.start_red);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				downloadAllView.setCompoundDrawables(drawable, null, null, null);
				allDownloading = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cu != null) {
				cu.close();
			}
		}
	}

	private void queryBookList(String sql) {
		queryBookList(sql, null);
	}

	private void queryBookList(String sql, String[] selectionArgs) {

		// 查询数据库
		List<DownloadBean> list = new ArrayList<DownloadBean>();
		// A null selectionArgs, as passed by the one-argument overload, runs the SQL without bound
		// parameters.
		Cursor cu = dbHelper8.rawQuery(sql, selectionArgs);
		try {
			cu.moveToFirst();
			// The loop is driven by getCount, so an empty result leaves the list empty. The
			// adapter is still given that empty list, which clears the rows.
			for (int i = 0; i < cu.getCount(); i++) {
				DownloadBean mb = new DownloadBean();
				mb.setBIGBOOKID(cu.getString(cu.getColumnIndex("BIGMID")));
				mb.setMID(cu.getString(cu.getColumnIndex("MID")));
				mb.setMNAME(cu.getString(cu.getColumnIndex("MNAME")));
				mb.setCID(cu.getString(cu.getColumnIndex("CID")));
				mb.setCSIZE(cu.getString(cu.getColumnIndex("CSIZE")));
				mb.setCNAME(cu.getString(cu.getColumnIndex("CNAME")));

				mb.setSTATUS(cu.getString(cu.getColumnIndex("STATES")));
				mb.setPOS(cu.getString(cu.getColumnIndex("CURCSIZE")));
				mb.setPOSTXT(cu.getString(cu.getColumnIndex("CURCSIZETXT")));
				mb.setICON_RUL(cu.getString(cu.getColumnIndex("ICONURL")));
				mb.setCUR_UPDATE_CID(cu.getString(cu.getColumnIndex("CUR_UPDATE_CID")));
				mb.setCNUM(cu.getInt(cu.getColumnIndex("PARTNUM")));
				// CURRPAGE, TOTALPAGE and UPDATACNAME are stored as strings. A null UPDATACNAME
				// becomes the text "null" through the concatenation.
				mb.currpage = "" + cu.getInt(cu.getColumnIndex("CURRPAGE"));
				mb.PAGESUM = "" + cu.getInt(cu.getColumnIndex("TOTALPAGE"));
				mb.UPDATACNAME = "" + cu.getString(cu.getColumnIndex("UPDATACNAME"));
				mb.CHAREGTTYPE = cu.getString(cu.getColumnIndex("CHAREGTTYPE"));
				list.add(mb);

				cu.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cu != null) {
				cu.close();
			}
		}
		if (adapter != null) {
			adapter.setData(list);
			adapter.notifyDataSetChanged();
		}
		// The title and the bigBookId fallback change only when at least one row exists.
		if (list.size() > 0) {
			titleView.setText(getString(R.string.title_down) + " " + bookName);
			if (TextUtils.isEmpty(bigBookId)) {
				bigBookId = list.get(0).getBIGBOOKID();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.download_more:
				fetchBigBookDetail();
				break;
			case R.id.download_all:
				// A tap after startAll still finds allDownloading false until refreshPauseButton
				// runs again. Pausing clears it right away.
				if (!allDownloading) {
					startAll();
				} else {
					pauseAll();
					allDownloading = false;
				}
				break;
		}
	}

	private void pauseAll() {
		ArrayList<ContentValues> pauseList = new ArrayList<ContentValues>();
		for (int i = 0; i < adapter.downloadList.size(); i++) {
			// Only rows with status "1" or "2" are paused. Each is marked "5" locally so the list
			// redraws before the service reports back.
			if (adapter.downloadList.get(i).getSTATUS().equals("1") || adapter.downloadList.get(i).getSTATUS().equals("2")) {
				ContentValues values = new ContentValues();
				values.put("MID", adapter.downloadList.get(i).getMID());
				values.put("CID", adapter.downloadList.get(i).getCID());
				pauseList.add(values);
				adapter.downloadList.get(i).setSTATUS("5");
			}
		}
		// Service request type 13 carries the MID/CID pairs. With nothing to pause, the label is
		// left alone and a toast is shown.
		if (pauseList.size() > 0) {
			Intent addIntent2 = new Intent("com.android.comicsisland.download.DownloadService");
			addIntent2.setPackage(getPackageName());
			addIntent2.putExtra("type", 13);
			addIntent2.putParcelableArrayListExtra("pause_list", pauseList);
			startService(addIntent2);

			downloadAllView.setText(getString(R.string.download_all_start));
			Drawable drawable = getResources().getDrawable(R.drawable.start_red);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			downloadAllView.setCompoundDrawables(drawable, null, null, null);
		} else
			ToastUtil.showShort(activity, activity.getString(R.string.pause_none));
		adapter.notifyDataSetChanged();
	}

	private void startAll() {
		// Without the storage write permission, nothing is queued and only a toast is shown.
		if (ActivityCompat.checkSelfPermission(DownloadManagementActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(DownloadManagementActivity.this,getString(R.string.PERMISSION_WRITE_EXTERNAL_STORAGE),Toast.LENGTH_SHORT).show();
		} else {
			List<ContentValues> startList = new ArrayList<ContentValues>();
			for (int i = 0; i < adapter.downloadList.size(); i++) {
				// Rows with status "7" are skipped. Every other row, including ones already
				// running, is sent again and marked "2".
				if (adapter.downloadList.get(i).getSTATUS().equals("7")) {
					continue;
				}
				String mid = adapter.downloadList.get(i).getMID();
				String cid = adapter.downloadList.get(i).getCID();
				ContentValues values = new ContentValues();
				values.put("MID", mid);
				values.put("CID", cid);
				startList.add(values);
				adapter.downloadList.get(i).setSTATUS("2");
			}
			if (startList.size() > 0) {

				Intent downloadIntent = new Intent("com.android.comicsisland.download.DownloadService");
				downloadIntent.setPackage(getPackageName());
				downloadIntent.putExtra("type", 6);
				// startList is built as an ArrayList, so this cast holds. The pairs go out as
				// service request type 6 under the key add_downtask.
				downloadIntent.putParcelableArrayListExtra("add_downtask", (ArrayList<? extends Parcelable>) startList);
				startService(downloadIntent);

				downloadAllView.setText(getString(R.string.download_all_pause));
				Drawable drawable = getResources().getDrawable(R.drawable.stop_red);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				downloadAllView.setCompoundDrawables(drawable, null, null, null);
			} else
				ToastUtil.showShort(activity, activity.getString(R.string.down_none));
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 下载更多
	 */
	private void fetchBigBookDetail() {
		if (CommonUtils.isNetworkAvailable(this)) {
			// With no bigbookid known, the tap is ignored silently, with no toast.
			if (CommonUtils.isEmpty(bigBookId)) {
				return;
			}
			extraParams.clear();
			JSONObject dataJson = new JSONObject();
			try {
				dataJson.put("bigbookid", bigBookId);

				requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.COMICS_DETAIL_V2_PATH,
						dataJson.toString(), true, 103);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 获取源列表
	 */
	private void fetchSourceInfo() {
		// Called only from onResponse when the detail reply has no usable comicssource. It asks
		// for the source list of the same bigBookId, and the reply returns as callback 102.
		if (CommonUtils.isNetworkAvailable(this)) {
			extraParams.clear();
			JSONObject dataJson = new JSONObject();
			try {
				dataJson.put("bigbookid", bigBookId);
				dataJson.put("apptype", 6);
				dataJson.put("channel", ChannelUtil.getChannel(this));
				dataJson.put("appversion", AppUtils.getVersionName((Context) this));
				dataJson.put("userid", ApiConstants.CURRENT_USER.uid);

				requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.BIG_BOOK_SOURCE_V3_PATH,
						dataJson.toString(), true, 102);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showShortRes(this,
					R.string.detail_net_error);
		}
	}

	@Override
	protected void onResponse(String result, int callbackType) {
		super.onResponse(result, callbackType);
		if (result != null) {
			try {
				// Only a "200" code is parsed. Any other code shows the server's code_msg, and a
				// null result is ignored.
				if ("200".equals(CommonUtils.getJsonValue(result, "code"))) {
					String info = CommonUtils.getJsonValue(result, "info");
					switch (callbackType) {
						case 103:
							List<BigBookBean> data = JsonUtils2.parseList(
									CommonUtils.getJsonValue(info, "comicsdetail"),
									new TypeToken<ArrayList<BigBookBean>>() {
									}.getType());
							// When the detail reply already has a source, the download screen
							// opens at once. Otherwise fetchSourceInfo makes a second request. An
							// empty comicsdetail list stops here.
							source = parseSource(info);
							if (data != null && !data.isEmpty()) {
								bigBook = data.get(0);
								if(source != null) {
									bigBook.source = source;
									openComicDetail(bigBook);
								} else {
									fetchSourceInfo();
								}
							}
							break;
						case 102:
							if (!TextUtils.isEmpty(info)) {
								List<SourceBean> sList = JsonUtils2.parseList(JsonUtils2.getValue(info, "comicssource"),
										new TypeToken<ArrayList<SourceBean>>() {}.getType());
								if (sList != null && !sList.isEmpty()) {
									source = sList.get(0);
									// The first source in the list is attached to the book chosen
									// by callback 103.
									bigBook.source = source;
									openComicDetail(bigBook);
								}
							}
							break;
					}
				} else {
					ToastUtil.showLong(activity, CommonUtils.getJsonValue(result, "code_msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析comicssource
	 */
	private SourceBean parseSource(String info) {
		try {
			// Returns the first entry of info's comicssource list. It returns null for empty info,
			// an empty or missing list, or any parse error, and the caller then falls back to
			// fetchSourceInfo.
			if(!TextUtils.isEmpty(info)) {
				List<SourceBean> sList = JsonUtils2.parseList(JsonUtils2.getValue(info, "comicssource"),
						new TypeToken<ArrayList<SourceBean>>() {}.getType());
				if (sList != null && !sList.isEmpty()) {
					return sList.get(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据书籍信息跳转到漫画下载页面
	 */
	public void openComicDetail(BigBookBean bigBookBean) {
		// The whole BigBookBean, with its source attached, goes to DownloadComicActivity.
		Intent intent = new Intent(DownloadManagementActivity.this, DownloadComicActivity.class);
		intent.putExtra("bigBookBean", bigBookBean);
		startActivity(intent);
	}

	@Override
	public void sendStatusMessage(int what, String mid, String cid, int total,
	                              int sum) {
		Message mes = new Message();
		mes.what = what;
		Object[] objs = new Object[4];
		objs[0] = mid;
		objs[1] = cid;
		// sum is stored before total. handleMessage reads these positions back as CurSize and
		// CurrentSize, so the two must be changed together.
		objs[2] = sum;
		objs[3] = total;
		mes.obj = objs;
		handler.sendMessage(mes);
	}

	@Override
	public void onEventReceived(String s, String s1, String s2, Object o) {

	}

	@Override
	public void onStatusChanged(String s, String s1, String s2) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish is called before returning, so the screen closes without the default back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		// Back closes the screen. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
