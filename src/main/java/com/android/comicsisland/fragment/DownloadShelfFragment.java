/*
 * Shows the downloaded comics on the shelf as a list read from the local BOOK_INFO table, one row
 * per book with a derived download status, and lets the user enter an edit mode to select and
 * delete entries. onResume reloads the list and registers the fragment with DownloadManager2 only
 * while the host BookShelfActivity2 pager shows page 1, and onPause unregisters it and leaves edit
 * mode, so download events refresh the list only between those calls. When no books are found, an
 * empty view covers the list; a failed recommendation request (method id 15) shows a no-connection
 * view instead. Edit state lives in editMode and allSelected and is mirrored by the host
 * activity's edit button and the bottom bar.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.BookShelfActivity2;
import com.android.comicsisland.activity.DownloadManagementActivity;
import com.android.comicsisland.activity.TabSelectActivity;
import com.android.comicsisland.adapter.DownloadAdapter;
import com.android.comicsisland.adapter.RecommendGridAdapter;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.bean.RecommendBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.download.DownloadManager2;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.listener.DownloadListener2;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 书架－－下载
 */
public class DownloadShelfFragment extends BaseQueryFragment implements View.OnClickListener, AdapterView.OnItemClickListener,DownloadListener2{
	/**
	 * Opened in onCreate and passed to the adapter; every list query in loadDownloadList goes
	 * through it.
	 */
	public DatabaseOperator dbManager;
	//已下载Adapter
	private DownloadAdapter downloadAdapter;
	//推荐Adapter
	private RecommendGridAdapter recommendAdapter;
	/** 编辑模式菜单 **/
	public boolean editMode = false;
	/**
	 * 60dp converted to pixels in onCreate; added below the list in edit mode so the bottom bar
	 * does not cover the last rows.
	 */
	private int bottomPadding;
	/**
	 * True when every list item is selected; decides whether the select-all control selects or
	 * clears.
	 */
	public boolean allSelected = false;
	/**底部操作条**/
	private LinearLayout editBar;
	/**全选与批量删除**/
	private TextView selectAllText,deleteText;
	/**
	 * Click targets for select-all and delete; the TextViews above are their labels.
	 */
	private RelativeLayout selectAllLayout,deleteLayout;
	/** 根视图布局 **/
	private ViewGroup contentContainer;
	/** 书架为空 **/
	private View emptyView;
	/**编辑还是完成**/
	private ImageView editButton,cancelButton;
	private ImageView headerImage;
	private DisplayImageOptions emptyOptions;
	/**已下载列表**/
	private ListView downloadList;
	private GridView recommendGrid;
	private View footerView;
	/**
	 * The footer is shown only when the list has more than this many books, e.g. 6 books get the
	 * footer and 5 do not.
	 */
	private int footerThreshold = 5;
	/**
	 * Cover image options: white placeholder, exact scaling, RGB_565 bitmaps; handed to the
	 * download adapter.
	 */
	private DisplayImageOptions coverOptions;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 打开数据库
		dbManager = DatabaseOperator.getInstance(getActivity());
		dbManager.open();
		// Built here, before any view exists, because initViews passes these options to the
		// adapter.
		coverOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(
				R.color.whites, true, ImageScaleType.EXACTLY,
				Bitmap.Config.RGB_565);
		emptyOptions = new ImageOptionsBuilder().buildOptionsWithDiskFlag(R.drawable.history_empty_bg,true,false);
		bottomPadding = DensityUtils.dip2px(getActivity(), 60.0F);
		// 注册页面标记
		registIntoPageTagAction(34541);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_down, container,false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up only after the activity exists, because initViews needs getView()
		// and getActivity().
		initViews();
	}

	/**
	 * 初始化内容
	 */
	private void initViews() {
		// Empty and no-connection views are added to and removed from this container to cover the
		// list.
		contentContainer = (ViewGroup)getView().findViewById(R.id.rootView);
		//使用自定义包含下载管理按钮的footer
		downloadList = (ListView) getView().findViewById(R.id.listView);
		// Inflated once and reused; loadDownloadList attaches it to the list or detaches it on
		// every reload.
		footerView= LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view_shelf, null);
		downloadList.setOnItemClickListener(this);
		downloadAdapter = new DownloadAdapter(coverOptions,imageLoader,dbManager);
		downloadList.setAdapter(downloadAdapter);
		downloadList.setDivider(null);
		editBar = (LinearLayout)getView().findViewById(R.id.delete_layout);
		selectAllLayout = (RelativeLayout) getView().findViewById(R.id.bottomlayout1);
		deleteLayout = (RelativeLayout) getView().findViewById(R.id.bottomlayout2);
		selectAllLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
		selectAllText = (TextView)getView().findViewById(R.id.all_choose);
		deleteText= (TextView)getView().findViewById(R.id.delete);
	}
	
	/**
	 * 页面切换时调用
	 */
	private void updateEditButton(){
		// The edit and cancel buttons belong to the host activity, so the cast only works inside
		// BookShelfActivity2; the cancel button is hidden and the edit icon is set to match the
		// current editMode.
		editButton = ((BookShelfActivity2)getActivity()).editorButton;
		cancelButton = ((BookShelfActivity2)getActivity()).changeButton;
		cancelButton.setVisibility(View.GONE);
		if(!editMode){
			editButton.setBackgroundResource(R.drawable.community_edit);
		}else{
			editButton.setBackgroundResource(R.drawable.download_cross);
		}
		editButton.setOnClickListener(this);
		editButton.setVisibility(View.VISIBLE);
	}
	
	public void hideEditButton() {
		editButton.setVisibility(View.INVISIBLE);
		// Hides the edit button, since there is nothing to edit, then covers the list with the
		// empty view.
		showEmptyView();
	}

	/**
	 * 显示缓存为空的View
	 */
	private void showEmptyView() {
		// Inflated once; its button posts an EventMessage asking TabSelectActivity to switch to
		// the book shop tab.
		if (emptyView == null) {
			emptyView = View.inflate(getActivity(), R.layout.newbookshelf_empty, null);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			emptyView.setLayoutParams(lp);
			TextView textView = (TextView)emptyView.findViewById(R.id.notRead);
			textView.setText(getString(R.string.download_empty));
			View goView = emptyView.findViewById(R.id.mView);
			goView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new EventMessage(TabSelectActivity.class.getSimpleName(), TabSelectActivity.bookshopTag));
				}
			});
		}
		// The no-connection view and the empty view are never shown together.
		if(noConnectView!=null){
			contentContainer.removeView(noConnectView);
		}
		// Removing before adding keeps the call repeatable, because adding a view that already has
		// a parent throws.
		contentContainer.removeView(emptyView);
		contentContainer.addView(emptyView);
	}
	
	/**
	 * 发送网络请求加载猜你喜欢列表
	 * 
	 */
	private void requestRecommendList() {
		// Skips the request when the recommendation adapter already holds items. Method id 15
		// routes the reply to finishQuery or failQuery below.
		if(recommendAdapter == null || recommendAdapter.getCount() <= 0) {
			JSONObject object = getCollectionBookid();
			if (CommonUtils.isNetworkConnected(getActivity())) {
				boolean isSecond2 = false;
				// The flag passed to exePostQuery is true only when the host pager is on page 1.
				BookShelfActivity2 activity2 = (BookShelfActivity2) getActivity();
				if (activity2 != null && activity2.viewPager.getCurrentItem() == 1) {
					isSecond2 = true;
				}
				exePostQuery(ApiConstants.API_BASE_URL+ApiConstants.GLTJ_V2_PATH, object, isSecond2, 15);
			} else {
				showNoConnectView();
			}
		}
	}
	
	/**
	 * 解析推荐列表
	 */
	public void parseRecommendList(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				// Only code "200" is parsed, along the path info → topBigBooks; any other reply
				// shows its code_msg as a toast. Parse errors are caught and printed, leaving the
				// previous list.
				if(result!=null&&"200".equals(JsonUtils2.getString(result, "code"))) {
					String info = JsonUtils2.getString(result, "info");
					String topBigBooks = JsonUtils2.getString(info, "topBigBooks");
					List<RecommendBean> recommendList = JsonUtils2.fromJson(topBigBooks, new TypeToken<ArrayList<RecommendBean>>() {}.getType());
					if(recommendList!=null&&!recommendList.isEmpty()){
						// The empty view is shown first, then the adapter gets the new list; an
						// empty or missing list changes nothing.
						showEmptyView();
						recommendAdapter.setList(recommendList);
						recommendAdapter.notifyDataSetChanged();
					}
				} else {
					ToastUtil.showShort(getActivity(), JsonUtils2.getString(result, "code_msg"));
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void showNoConnectView() {
		// The base class fills noConnectView; the checkConnected button opens network settings and
		// the repeat button shows the empty view (see onClick).
		getnoConnectView();
		if(noConnectView != null) {
			noConnectView.findViewById(R.id.checkConnected).setOnClickListener(this);
			noConnectView.findViewById(com.peltario.radiusimage.R.id.repeat).setOnClickListener(this);
			if(contentContainer != null) {
				if(emptyView != null) {
					contentContainer.removeView(emptyView);
				}
				contentContainer.removeView(noConnectView);
				contentContainer.addView(noConnectView);
			}
		}
	}
	
	@Override
	protected void failQuery(Throwable error, String content, int method, String args) {
		super.failQuery(error, content, method, args);
		// Only method 15, the recommendation request, has failure handling.
		switch (method) {
			case 15:
				showNoConnectView();
				break;
		}
	}
	
	@Override
	protected void finishQuery(String result, int method) {
		super.finishQuery(result, method);
		switch (method) {
			case 15:
				parseRecommendList(result);
				break;
		}
	}
	
	/**
	 * 读取下载列表
	 * 总 TOTCOUNT  已 COUNT ; 状态 "5"等待下载 "6"缓存中 "2"暂停下载 "7"已完成
	 */
	public void loadDownloadList() {
		// Builds one DownloadBean per MID from two grouped queries: A counts all chapter rows per
		// book, and B counts the rows with STATES 7, with COALESCE turning a missing B row into 0.
		// Rows are ordered newest ADDTIME first.
		List<DownloadBean> beans = new ArrayList<DownloadBean>(5);

		Cursor cursor = null;
		try {
			cursor = dbManager.rawQuery("SELECT A.TOTCOUNT, A.MID, A.MNAME,A.BIGMID, A.CUR_UPDATE_CID, A.ICONURL, A.ADDTIME, A.PROCESSTYPE ,COALESCE(B.COUNT, 0) AS COUNT FROM (SELECT COUNT(MID) AS TOTCOUNT, MID, MNAME, BIGMID,CUR_UPDATE_CID, ICONURL, ADDTIME, PROCESSTYPE FROM BOOK_INFO GROUP BY MID) A  LEFT JOIN (SELECT MID, COUNT(CID) AS COUNT FROM BOOK_INFO WHERE STATES == 7  GROUP BY MID ) B ON A.MID == B.MID ORDER BY  A.ADDTIME DESC", null);
			while (cursor.moveToNext()) {
				// Status starts as "6". It becomes "7" when the total equals the completed count,
				// e.g. TOTCOUNT "4" and COUNT "4". Any chapter with STATES 1 or 2 turns it into
				// "2", overriding "7". Only when it is still "6", any chapter with STATES 3 or 5
				// makes it "5".
				String status = "6";
				DownloadBean downloadBean = new DownloadBean();
				downloadBean.setMID(cursor.getString(cursor.getColumnIndex("MID")));
				// 总的
				if (cursor.getString(cursor.getColumnIndex("TOTCOUNT")).equals((cursor.getString(cursor.getColumnIndex("COUNT"))))) {
					status = "7";
				}
				// AND binds tighter than OR, so this matches (MID = x AND STATES = 1) OR (MID = x
				// AND STATES = 2). The MID is concatenated into the SQL text without quotes.
				String sql = "select * from BOOK_INFO where MID = "+cursor.getString(cursor.getColumnIndex("MID"))+" and STATES ==1 or  MID = "+cursor.getString(cursor.getColumnIndex("MID"))+" and STATES ==2";
				Cursor tempCursor = dbManager.rawQuery(sql, null);
				if (tempCursor.getCount() > 0) {
					status = "2";
				}
				tempCursor.close();
				if (status.equals("6")) {
				String sql2 = "select * from BOOK_INFO where MID = "+cursor.getString(cursor.getColumnIndex("MID"))+" and STATES ==3 or  MID = "+cursor.getString(cursor.getColumnIndex("MID"))+" and STATES ==5";
				Cursor tempCursor2 = dbManager.rawQuery(sql2, null);
				if (tempCursor2.getCount() > 0) {
					status = "5";
				}
					tempCursor2.close();
				}
				downloadBean.setSTATUS(status);
				downloadBean.setICON_RUL(cursor.getString(cursor.getColumnIndex("ICONURL")));
				downloadBean.setMNAME(cursor.getString(cursor.getColumnIndex("MNAME")));
				downloadBean.setCUR_UPDATE_CID(cursor.getString(cursor.getColumnIndex("CUR_UPDATE_CID")));
				downloadBean.setCID_TOTAL(cursor.getString(cursor.getColumnIndex("COUNT")));
				downloadBean.setPROCESSTYPE(cursor.getString(cursor.getColumnIndex("PROCESSTYPE")));
				downloadBean.setTOTCOUNT(cursor.getString(cursor.getColumnIndex("TOTCOUNT")));
				downloadBean.setBIGBOOKID(cursor.getString(cursor.getColumnIndex("BIGMID")));
				
				beans.add(downloadBean);
				}
			
			// An empty result hides the edit button and shows the empty view; a non-empty one
			// removes any empty or no-connection view.
			if (beans.isEmpty()) {
				hideEditButton();
			} else if(contentContainer != null && emptyView != null) {
				contentContainer.removeView(emptyView);
				if(noConnectView != null) {
					contentContainer.removeView(noConnectView);
				}
			}
			
			if (downloadAdapter != null) {
				downloadAdapter.setList(beans);
				downloadAdapter.notifyDataSetChanged();
			}
			
			// The footer is always detached first so it is never added twice, then re-added only
			// above the threshold.
			downloadList.removeFooterView(footerView);
			if(beans.size()>footerThreshold){
				downloadList.addFooterView(footerView);
				footerView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// Any database error is printed and leaves the adapter as it was; the finally block
			// always closes the main cursor.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Selection is reset on every resume, so leftover selections never appear as selected
		// after returning.
		allSelected = false;
		updateSelectAllState();
		if (downloadAdapter != null) {
			downloadAdapter.setEditMode(false);
		}
		BookShelfActivity2 activity2 = (BookShelfActivity2) getActivity();
		// Work is done only when page 1 is the visible pager page, so an off-screen resume neither
		// registers for downloads nor queries the database.
		if (activity2 != null && activity2.viewPager.getCurrentItem() == 1) {
			updateEditButton();
			DownloadManager2.getInstance(getActivity()).setListener(DownloadShelfFragment.this);
			// 读取下载任务 并显示出来
			loadDownloadList();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(getActivity() != null) {
			// Unregistering here matches the setListener call in onResume, so download events stop
			// reaching a paused fragment.
			DownloadManager2.getInstance(getActivity()).clearListener(DownloadShelfFragment.this);
		}
		exitEditMode();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items from the recommendation grid open the book detail; all other items are rows of the
		// download list.
		if (recommendAdapter != null && parent.getAdapter() == recommendAdapter) {
			BookDetailActivity.startDetail(getActivity(),"3",recommendAdapter.getItem(position).getBigbook_id(), "0","3");
		} else { // 下载列表
			// 跳转下载管理界面
			DownloadBean downloadBean = downloadAdapter.getItem(position);
			if(downloadBean != null ) {
				// The download manager screen is opened for one book and receives its MID, NAME
				// and BIGBOOKID.
				Intent intent = new Intent(getActivity(), DownloadManagementActivity.class);
				intent.putExtra("MID", downloadBean.getMID());
				intent.putExtra("NAME",downloadBean.getMNAME());
				intent.putExtra("BIGBOOKID",downloadBean.getBIGBOOKID());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onDownloadEvent(int taskType, String mid, String cid,int errorCount, int State) {
		// Only task type 0 triggers a reload, and only while the fragment is visible. The reload
		// is posted with runOnUiThread so the database read and adapter update run on the UI
		// thread whatever thread delivers the event.
		if(taskType == 0 && isVisible()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadDownloadList();
				}
			});
		}
		
	}

	@Override
	public void onRecommendEvent(String mid, String pid, String cid) {
		
	}

	@Override
	public void onSyncEvent(String oldMid,String oldCid,String newMid, Object syncStatus) {

	}

	public void updateSelectAllState(){
		//是否全部选中为true,变为取消全选
		//被选中的为1
		int selectedCount = 0;
		// Counts items whose selectStates is 1. If every item is selected and there is at least
		// one item, the label switches to cancel-all; an empty list keeps the select-all label.
		for (int i=0;i<downloadAdapter.getCount();i++){
			if (downloadAdapter.getList().get(i).selectStates==1) {
				selectedCount++;
			}
		}
		if (selectedCount == downloadAdapter.getCount() && selectedCount != 0) {
			allSelected = true;
			selectAllText.setText(getString(R.string.shelf_cancel_all_select));
			Drawable cancelalldrawable= getResources().getDrawable(R.drawable.shelf_cancelchoose);
			cancelalldrawable.setBounds(0, 0, cancelalldrawable.getMinimumWidth(),cancelalldrawable.getMinimumHeight());
			selectAllText.setCompoundDrawables(cancelalldrawable,null,null , null);
		}else {
			allSelected = false;
			selectAllText.setText(getString(R.string.shelf_all_select));
			Drawable alldrawable= getResources().getDrawable(R.drawable.shelf_allchoose);
			alldrawable.setBounds(0, 0, alldrawable.getMinimumWidth(),alldrawable.getMinimumHeight());
			selectAllText.setCompoundDrawables(alldrawable,null, null, null);
		}
		if (selectedCount == 0) {
			deleteText.setTextColor(Color.parseColor("#999999"));
			Drawable deletedrawable= getResources().getDrawable(R.drawable.shelf_nodelete);
			deletedrawable.setBounds(0, 0, deletedrawable.getMinimumWidth(),deletedrawable.getMinimumHeight());
			deleteText.setCompoundDrawables(deletedrawable,null,null , null);
			deleteText.setText(getString(R.string.shelf_delete));
		}else {
			deleteText.setTextColor(Color.parseColor("#333333"));
			Drawable deletedrawable= getResources().getDrawable(R.drawable.delete_red);
			deletedrawable.setBounds(0, 0, deletedrawable.getMinimumWidth(),deletedrawable.getMinimumHeight());
			deleteText.setCompoundDrawables(deletedrawable,null,null , null);
			// The delete label shows the count, e.g. 3 selected items display the delete text
			// followed by "(3)".
			deleteText.setText(getString(R.string.shelf_delete)+"("+selectedCount+")");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkConnected:
			NetworkSettingsUtils.openNetworkSettings(getActivity());
			break;
		case com.peltario.radiusimage.R.id.repeat:
			// The retry button does not send a request again; it hides the edit button and shows
			// the empty view.
			hideEditButton();
			break;
		case R.id.bookShelfEditor:
			// Leaving edit mode clears every selection before exitEditMode restores the bar and
			// label. Entering it also clears selections, greys out the delete label, shows the bar
			// and pads the list bottom.
			if (editMode) {
				if (downloadAdapter != null) {
					downloadAdapter.setEditMode(false);
					downloadAdapter.selectAll(false);
				}
				editButton.setBackgroundResource(R.drawable.community_edit);
				exitEditMode();
			} else {
				if (downloadAdapter != null) {
					downloadAdapter.setEditMode(true);
					downloadAdapter.selectAll(false);
				}
				editButton.setBackgroundResource(R.drawable.download_cross);
				deleteText.setTextColor(Color.parseColor("#999999"));
				Drawable deletedrawable= getResources().getDrawable(R.drawable.shelf_nodelete);
				deletedrawable.setBounds(0, 0, deletedrawable.getMinimumWidth(),deletedrawable.getMinimumHeight());
				deleteText.setCompoundDrawables(deletedrawable,null,null , null);
				deleteText.setText(getString(R.string.shelf_delete));
				editBar.setVisibility(View.VISIBLE);
				downloadList.setPadding(0, 0, 0, bottomPadding);
				editMode = true;
			}
			break;
		case R.id.bottomlayout1:
			// Flips allSelected directly rather than recounting, so it relies on the flag matching
			// the adapter's current selection.
			if (allSelected) {
				downloadAdapter.selectAll(false);
			}else {
				downloadAdapter.selectAll(true);
			}
			allSelected =  !allSelected;
			break;
		case R.id.bottomlayout2:
			// The adapter performs the deletion itself and receives the activity as its context.
			downloadAdapter.deleteSelected(getActivity());
			break;
		default:
			break;
		}
		// Every click, including network settings and retry, ends with the list being redrawn.
		if (downloadAdapter != null) {
			downloadAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 退出编辑模式
	 */
	public void exitEditMode() {
		try {
			// Because && binds tighter than ||, this reads (list and adapter non-null and adapter
			// empty) OR list size <= footerThreshold. The footer and bottom padding are removed
			// only in that case; longer lists keep both.
			if (downloadList != null && downloadAdapter != null && downloadAdapter.isEmpty() || downloadAdapter.getList().size()<=footerThreshold) {
				downloadList.removeFooterView(footerView);
				downloadList.setPadding(0, 0, 0, 0);
			}
			if (editButton != null) {
				editButton.setBackgroundResource(R.drawable.community_edit);
			}
			if(editBar != null ) {
				editBar.setVisibility(View.GONE);
			}
			// editMode is reset only once the views exist, so a call before initViews leaves the
			// flag as it was.
			if (selectAllText != null) {
				editMode = false;
				selectAllText.setText(getString(R.string.shelf_all_select));
				Drawable peiandrawable= getResources().getDrawable(R.drawable.shelf_allchoose);
				peiandrawable.setBounds(0, 0, peiandrawable.getMinimumWidth(),peiandrawable.getMinimumHeight());
				selectAllText.setCompoundDrawables(peiandrawable,null,null,null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void firstResumeVisible() {
		
	}

	@Override
	public void resumeVisible() {
		// Records a tracking event each time this page becomes visible.
		AppUtils.trackEvent(getActivity(), "3", null, "1");
	}

	@Override
	public void pauseVisible() {
		
	}
	
}
