/*
 * Lists the books in the local download table, one row per book with a derived download status,
 * and offers an edit mode for selecting, starting, pausing or deleting downloads in batch.
 * onResume resets edit mode, registers the activity with DownloadManager2 and reloads from the
 * database; onPause unregisters it, so download state changes refresh the list only between those
 * two calls. When no downloads exist, an empty view shows a grid of recommended books. The grid is
 * fetched from the server through postJsonRequest and handleResponse, and reused once it holds
 * items. Tapping a download opens its management screen; tapping a recommendation opens its detail
 * page.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.DownloadAdapter5;
import com.android.comicsisland.adapter.RecommendGridAdapter;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.bean.RecommendBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.download.DownloadManager2;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.listener.DownloadListener2;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.preferences.DiskUtils;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.widget.MyGridView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BookDownActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DownloadListener2{
	private ListView listView;
	private GridView emptyGridView;
	private ViewGroup rootView;
	private Button backButton;
	private DownloadAdapter5 listAdapter;
	/**
	 * Grid adapter for the recommended books in the empty view; null until showEmptyBookView first
	 * runs.
	 */
	private RecommendGridAdapter downloadAdapter;
	private View emptyView = null;
	private ViewGroup listLayout;
	private Button repeatButton;
	public DatabaseOperator database;
	/**
	 * True while the list is not in edit mode; onResume forces it back to true.
	 */
	private boolean normalMode = true;
	/**
	 * Select-all toggle state, reset after start-all and pause-all and on every resume.
	 */
	public boolean allSelected = false;
	private ImageView editorImage;
	private ImageView editorButton;
	private TextView selectAllButton;
	private TextView pauseAllButton;
	private TextView deleteAllButton;
	private TextView startAllButton;
	private DisplayImageOptions coverOptions;
	private DisplayImageOptions emptyOptions;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_down);

		database = DatabaseOperator.getInstance(BookDownActivity.this);
		// Opened here and shared with listAdapter, which receives it in initViews; every reload
		// reads through it.
		database.open();

		coverOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(
				R.color.whites, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		emptyOptions = new ImageOptionsBuilder().buildOptionsWithDiskFlag(
				R.drawable.history_empty_bg, true, false);

		initViews();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		rootView = (ViewGroup) findViewById(R.id.rootView);
		listLayout = (ViewGroup) findViewById(R.id.layout);
		selectAllButton = (TextView) findViewById(R.id.selectall);
		pauseAllButton = (TextView) findViewById(R.id.pauseall);
		deleteAllButton = (TextView) findViewById(R.id.deleteall);
		startAllButton = (TextView) findViewById(R.id.startall);
		selectAllButton.setOnClickListener(this);
		pauseAllButton.setOnClickListener(this);
		deleteAllButton.setOnClickListener(this);
		startAllButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(BookDownActivity.this);
		listAdapter = new DownloadAdapter5(coverOptions, imageLoader, database,
				BookDownActivity.this);
		listView.setAdapter(listAdapter);
		listView.setDivider(null);
	}

	private void initEditorButton() {
		editorButton = (ImageView) findViewById(R.id.btnEditor);
		// Picks the icon for the current mode; it must run before loadDownloads, which sets
		// editorButton's visibility.
		if (normalMode) {
			editorButton.setBackgroundResource(R.drawable.bookshelf_edit);
		} else {
			editorButton.setBackgroundResource(R.drawable.bookshelf_compulte);
		}
		editorButton.setOnClickListener(this);
	}
	private void retryRequest() {
		requestRecommendBooks();
	}

	private void showEmptyBookView(){
			if(emptyView == null){
				emptyView = View.inflate(this, R.layout.bookshelf_empty, null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.BELOW, R.id.title);
				emptyView.setLayoutParams(params);
				TextView tv = (TextView)emptyView.findViewById(R.id.notRead);
				tv.setText(getString(R.string.no_down_book));
				
				emptyGridView = (MyGridView)emptyView.findViewById(R.id.gridView);
				emptyGridView.setOnItemClickListener(BookDownActivity.this);
				downloadAdapter = new RecommendGridAdapter(BookDownActivity.this,screenWidth,imageLoader,coverOptions);
				emptyGridView.setAdapter(downloadAdapter);
			}
			rootView.removeView(emptyView);
			rootView.addView(emptyView);
	}
	private void requestRecommendBooks(){
		boolean flag = false;
		// Once the grid holds recommendations they are shown again without a new request.
		if (downloadAdapter != null && downloadAdapter.getCount() > 0)
			flag = true;
		if(flag){
			showEmptyBookView();
			return;
		}

		JSONObject deviceInfo = buildDeviceJson();
		if(CommonUtils.isNetworkAvailable(this)){
			// Request code 15 routes the reply to showRecommendations through handleResponse.
			postJsonRequest(ApiUrls.API_BASE_URL+ApiUrls.GLTJ_V2_PATH, deviceInfo,true,15);
		}else{
			Toast.makeText(BookDownActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}

	public void showRecommendations(String value) {
		if(!TextUtils.isEmpty(value)){
			try {
				if(value==null) return;
				String code = JsonUtils2.getString(value, "code");
				if ("200".equals(code)) {
					String tempHotList = JsonUtils2.getString(value, "info");
					// Recommendations are read from info.topBigBooks; an empty or missing list
					// leaves the empty view hidden.
					String info = JsonUtils2.getString(tempHotList, "topBigBooks");
					List<RecommendBean> listData = JsonUtils2.fromJson(info,
							new TypeToken<ArrayList<RecommendBean>>() {
							}.getType());
					if(listData!=null&&!listData.isEmpty()){
						// showEmptyBookView creates downloadAdapter on its first call, so it must
						// run before setList.
						showEmptyBookView();
						downloadAdapter.setList(listData);
						downloadAdapter.notifyDataSetChanged();
					}
				} else {
					// A non-200 reply shows the server's code_msg text.
					ToastUtil.showShort(BookDownActivity.this, JsonUtils2.getString(value, "code_msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void handleResponse(String value, int requestCode) {
		super.handleResponse(value, requestCode);
		switch (requestCode) {
		case 15:
			showRecommendations(value);
			break;
		default:
			break;
		}
	}

	public void loadDownloads() {
		Cursor cursor = null;
		List<DownloadBean> list = new ArrayList<DownloadBean>(5);
		try {
			// Subquery A gives one row per MID with TOTCOUNT, the number of rows for that book.
			// Subquery B counts the rows in state 7. The left join with COALESCE makes books with
			// none of them report COUNT 0, and the newest ADDTIME comes first.
			String query = "SELECT A.TOTCOUNT, A.MID, A.MNAME,A.BIGMID, A.CUR_UPDATE_CID, A.ICONURL, A.ADDTIME, A.PROCESSTYPE ,COALESCE(B.COUNT, 0) AS COUNT FROM (SELECT COUNT(MID) AS TOTCOUNT, MID, MNAME, BIGMID,CUR_UPDATE_CID, ICONURL, ADDTIME, PROCESSTYPE FROM BOOK_INFO GROUP BY MID) A " +
					" LEFT JOIN (SELECT MID, COUNT(CID) AS COUNT FROM BOOK_INFO WHERE STATES == 7 " +
					" GROUP BY MID ) B ON A.MID == B.MID ORDER BY  A.ADDTIME DESC";

			cursor = database.rawQuery(query, null);

			DownloadBean downloadBean;
			while (cursor.moveToNext()) {
				// The status starts at "6" and is refined below: "7" when every row is in state 7,
				// then "2" if any row is in state 1 or 2, else "5" if any row is in state 3 or 5.
				String downStStatus = "6";
				downloadBean = new DownloadBean();
				downloadBean.setMID(cursor.getString(cursor
						.getColumnIndex("MID")));

				String totalCount = cursor.getString(cursor
						.getColumnIndex("TOTCOUNT"));
				String currentCount = cursor.getString(cursor.getColumnIndex("COUNT"));
				// E.g. TOTCOUNT 10 and COUNT 10 gives "7" plus a size label; TOTCOUNT 10 and COUNT
				// 4 with one row in state 1 gives "2".
				if(totalCount.equals(currentCount)){
					downStStatus = "7";
					// The size label is the disk size of the folder named after MID under the
					// stored download path.
					String downloadPath = PrefsUtils.getString(BookDownActivity.this, "DownloadPath", "path", "") + "/"+cursor.getString(cursor
							.getColumnIndex("MID"));
					long mth = DiskUtils.getDirectorySize(new File(downloadPath));
					downloadBean.setPOSTXT(DiskUtils.formatSize(mth));
				}
				// AND binds tighter than OR, so this matches rows of this MID in state 1 or in
				// state 2.
				String query2 = "select * from BOOK_INFO where MID = "
						+ cursor.getString(cursor.getColumnIndex("MID"))+" and STATES ==1"
						+ " or  MID = "+ cursor.getString(cursor.getColumnIndex("MID"))+" and STATES ==2";
				Cursor temCursor = database.rawQuery(query2, null);
				if(temCursor.getCount() > 0){
					downStStatus = "2";
				}
				temCursor.close();
				// Runs only while the status is still "6", so a "7" or "2" already chosen is kept.
				if(downStStatus.equals("6")){
					query2 = "select * from BOOK_INFO where MID = "
							+ cursor.getString(cursor.getColumnIndex("MID"))+" and STATES ==3"
							+ " or  MID = "+ cursor.getString(cursor.getColumnIndex("MID"))+" and STATES ==5";
					temCursor = database.rawQuery(query2, null);
					if(temCursor.getCount() > 0){
						downStStatus = "5";
					}
					temCursor.close();
				}
				downloadBean.setSTATUS(downStStatus);
				downloadBean.setICON_RUL(cursor.getString(cursor
						.getColumnIndex("ICONURL")));
				downloadBean.setMNAME(cursor.getString(cursor
						.getColumnIndex("MNAME")));
				downloadBean.setCUR_UPDATE_CID(cursor.getString(cursor
						.getColumnIndex("CUR_UPDATE_CID")));
				// CID_TOTAL receives the count of rows in state 7, not the total; the total goes
				// to TOTCOUNT.
				downloadBean.setCID_TOTAL(cursor.getString(cursor
						.getColumnIndex("COUNT")));
				downloadBean.setPROCESSTYPE(cursor.getString(cursor
						.getColumnIndex("PROCESSTYPE")));
				downloadBean.setTOTCOUNT(cursor.getString(cursor
						.getColumnIndex("TOTCOUNT")));
				downloadBean.setBIGBOOKID(cursor.getString(cursor
						.getColumnIndex("BIGMID")));
				list.add(downloadBean);

			}

			// With no downloads the recommendation grid is shown and the editor button hidden;
			// otherwise any empty view is detached.
			if(list.isEmpty()){
				retryRequest();
				editorButton.setVisibility(View.INVISIBLE);
			}else{
				if(emptyView!=null){
					rootView.removeView(emptyView);
				}
				editorButton.setVisibility(View.VISIBLE);
			}
			if (listAdapter != null) {
				listAdapter.setList(list);
				listAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			// Any exception while reading leaves the adapter list unchanged; the finally block
			// still closes the main cursor.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume leaves edit mode and clears the selection before reloading, so a returning
		// user always sees the normal list.
		normalMode = true;
		allSelected = false;
		listLayout.setVisibility(View.GONE);
		updateSelectAllText();
		if (listAdapter != null) {
			listAdapter.setEditMode(false);
		}
		initEditorButton();
		DownloadManager2.getInstance(BookDownActivity.this).setListener(
				BookDownActivity.this);
		loadDownloads();
	}
	@Override
	public void onPause() {
		super.onPause();
		DownloadManager2.getInstance(BookDownActivity.this).clearListener(
				BookDownActivity.this);
	}

	@Override
	public void onDownloadStateChanged(int type, String MID, String CID,
			int totalCidCount, int downloadCidCount) {
		// Only type 0 triggers a reload, posted with runOnUiThread because loadDownloads changes
		// views.
		if (type == 0) {
			BookDownActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadDownloads();
				}
			});
		}

	}

	@Override
	public void onDownloadFailed(String MID, String CID, String failMsg) {

	}

	@Override
	public void onDownloadProgress(String mid, String cid, String PageNo,
			Object mprogress) {

	}

	public void updateSelectAllText() {
		if (allSelected) {
			selectAllButton.setText(getString(R.string.cancel_selectall));
		} else {
			selectAllButton.setText(getString(R.string.selectall));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.repeat:
			retryRequest();
			break;
		case R.id.btnEditor:
			// Switches between normal and edit mode, showing or hiding the batch action bar and
			// swapping the icon; normalMode flips after the branch.
			if (normalMode) {
				if (listAdapter != null) {
					listAdapter.setEditMode(true);
				}
				listLayout.setVisibility(View.VISIBLE);
				editorButton
						.setBackgroundResource(R.drawable.bookshelf_compulte);

			} else {
				if (listAdapter != null) {
					listAdapter.setEditMode(false);
				}
				listLayout.setVisibility(View.GONE);
				editorButton.setBackgroundResource(R.drawable.bookshelf_edit);
			}
			normalMode = !normalMode;
			break;
		case R.id.selectall:
			// Flips the select-all state and applies it to every row through the adapter.
			allSelected = !allSelected;
			if (allSelected) {
				if (listAdapter != null) {
					listAdapter.setAllSelected(true);
				}
			} else {
				if (listAdapter != null) {
					listAdapter.setAllSelected(false);
				}
			}
			updateSelectAllText();
			break;
		case R.id.startall:
			if (listAdapter != null) {
				listAdapter.startAll(BookDownActivity.this);
			}
			// Start-all and pause-all clear the select-all state; delete leaves it as it is.
			allSelected = false;
			updateSelectAllText();
			break;
		case R.id.pauseall:
			if (listAdapter != null) {
				listAdapter.pauseAll(BookDownActivity.this);
			}
			allSelected = false;
			updateSelectAllText();
			break;
		case R.id.deleteall:
			if (listAdapter != null) {
				listAdapter.deleteSelected(BookDownActivity.this);
			}
			break;
		default:
			break;
		}
		// Runs after every click, including back, so the list redraws with the new selection or
		// mode.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid and the list share this listener, so the adapter identity decides which screen
		// opens.
		if(downloadAdapter!=null&&parent.getAdapter()== downloadAdapter){
			Intent bookDetail = new Intent(BookDownActivity.this, BookDetailActivity.class);
			bookDetail.putExtra("bigBookId", downloadAdapter.getItem(position).getBigbook_id());
			startActivity(bookDetail);
		}else {
			Intent viewdown = new Intent(BookDownActivity.this, DownloadManagementActivity.class);
			// MID, NAME and BIGBOOKID from the tapped row are the extras the management screen
			// receives.
			viewdown.putExtra("MID", listAdapter.getItem(position).getMID());
			viewdown.putExtra("NAME", listAdapter.getItem(position).getMNAME());
			viewdown.putExtra("BIGBOOKID", listAdapter.getItem(position).getBIGBOOKID());
			startActivity(viewdown);
		}
	}

}
