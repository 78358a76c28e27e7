/*
 * Lists the current user's own discussion posts page by page, with pull-down reload and pull-up
 * paging, and lets the user delete a post after confirming in a dialog. Loading goes through
 * requestUserDiscussions with request type 1 and deletion through deleteDiscuss with request type
 * 2. Both replies come back to onRequestSuccess, which branches on that type. The confirm dialog
 * stores the row index in deletePosition; a successful delete removes that row, lowers the user's
 * discussion count in memory and writes the new count to the USER table. Leaving by the back key
 * or the back button returns RESULT_OK to the caller.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.MyDiscussBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.widget.PullToRefreshView;
import com.android.comicsisland.widget.PullToRefreshView.OnFooterRefreshListener;
import com.android.comicsisland.widget.PullToRefreshView.OnHeaderRefreshListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDiscussActivity extends BaseActivity implements OnClickListener,OnFooterRefreshListener, OnHeaderRefreshListener{
	private ListView listView; // 评论
	private DisplayImageOptions imageOptions;
	/**
	 * 1 for the initial load, 2 for a pull-down, 3 for a pull-up; it decides whether replies clear
	 * the adapter, which indicator to complete and whether pageNo is stepped back on failure.
	 */
	private int refreshMode = 1;
	private PullToRefreshView pullRefreshView; // 上拉下拉刷新
	/** 目前的请求类型，1：获取数据，2：删除评论 */
	private int requestType;
	private DiscussAdapter adapter;
	private View footerView;
	private int pageNo = 1;//当前页码
	/**
	 * Tracks whether footerView is attached to listView, so each add and remove is done only when
	 * it changes that state.
	 */
	private boolean footerShown = false;
	public DatabaseOperator dbManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydiscuss);
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_bookrack)// 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.load_empty)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.loading_bookrack)// 设置图片加载或解码过程中发生错误显示的图片	
		.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.EXACTLY)// 设置图片以如何的编码方式显示
		.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
		.build();// 构建完成
		
		// The database is opened here because onRequestSuccess uses it to store the new discussion
		// count after a delete.
		dbManager=DatabaseOperator.getInstance(this);
		dbManager.open();
		initViews();
		adapter = new DiscussAdapter();
		listView.setAdapter(adapter);
		// The first load runs with refreshMode 1 for the uid that CURRENT_USER holds at this
		// moment.
		requestUserDiscussions(ApiConstants.CURRENT_USER.uid);
		
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	private Button backButton = null;;
	public void initViews(){
		backButton=(Button)findViewById(R.id.back);
		backButton.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.listview);
		// Taps are handled by each row's own click listener set in getView, so the list-level item
		// click does nothing; the list-level long click shows the same delete confirmation as the
		// row's long-click listener.
		listView.setOnItemClickListener(new NoOpItemClickListener());
		listView.setOnItemLongClickListener(new DeleteConfirmListener());
	    listView.setDivider(null);  // 去除分割线
	    footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss,null);  // 加载底部刷新页面
	    // Attached once and hidden, with footerShown set to match, so reply handling can later
	    // show or detach it.
	    listView.addFooterView(footerView,null,false);
	    footerView.setVisibility(View.GONE);
	    footerShown = true;
	   
	    pullRefreshView  = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
  		pullRefreshView.setOnHeaderRefreshListener(this);
  		pullRefreshView.setOnFooterRefreshListener(this);	
  		pullRefreshView.setLastUpdated(new Date().toLocaleString());
	}

	/**
	 * Posts a delete for one discussion: the JSON body carries the user id, type "1", the book id
	 * and the discussion id, and is URL-encoded as UTF-8 before being sent as the raw body with
	 * request type 2.
	 */
	@SuppressLint("SimpleDateFormat") private void deleteDiscuss(final MyDiscussBean bean) {
		if (!CommonUtils.isNetworkAvailable(this)) {
			 showMessage(getString(R.string.detail_net_error));
			return;
		}
		extraParams.clear();
		JSONObject object=new JSONObject();
		
		try {
			object.put("userid", ApiConstants.CURRENT_USER.uid);
			object.put("type", "1");
			object.put("bigbookid", bean.bigbookid);
			object.put("discussid", bean.id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// onRequestSuccess branches on the type passed back with the reply, which is this value.
		requestType = 2;
		String result;
		try {
			result = URLEncoder.encode(object.toString(), "utf-8");

			postRawBody(ApiConstants.API_BASE_URL + ApiConstants.ADD_DISCUSS_PATH, result,true,requestType);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Row index picked in the confirm dialog; onRequestSuccess removes this row when the delete
	 * reply reports one affected row, so it refers to the list as it was when the user confirmed.
	 */
	private int deletePosition;
	/**
	 * A long click on a list item asks for confirmation; only the positive button records the
	 * position and sends the delete, and returning true consumes the long click.
	 */
	class DeleteConfirmListener implements OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View view,
				final int position, long id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MyDiscussActivity.this);
			builder.setTitle(getString(R.string.app_name));  // 标题为App名字
			builder.setMessage(getString(R.string.delete_discuss_notif));  // 消息内容
			builder.setPositiveButton(getString(R.string.bookrack_sure), new DialogInterface.OnClickListener() {  // 设置确定键，并设置删除操作
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
                    deletePosition = position;    // 记录要删除的位置
                    final MyDiscussBean bean = (MyDiscussBean) adapter.getItem(position);
                    deleteDiscuss(bean);   // 开始删除此评论
				}
			});
			builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {  // 设置取消键，取消删除操作
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();  // 展示警告框
			return true;
		}
	}

	class NoOpItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		
		}
	}
	
	/**
	 * Holds the user's discussions in server order, appended page by page; removeItem takes out
	 * one row after a successful delete.
	 */
	class DiscussAdapter extends BaseAdapter{
		private List<MyDiscussBean> items = new ArrayList<MyDiscussBean>();

		public void clearItems() {
			this.items.clear();
		}
		
		public void removeItem(int postionId) {
			this.items.remove(postionId);
		}
		
		public void addItems(List<MyDiscussBean> items) {
			this.items.addAll(items);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// There is no range check, so a position outside items throws
			// IndexOutOfBoundsException.
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			final MyDiscussBean bean = items.get(position);
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(MyDiscussActivity.this, R.layout.mydiscuss_listview_item, null);
				holder.iconView = (ImageView) convertView.findViewById(R.id.item_icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
				holder.timeView = (TextView) convertView.findViewById(R.id.item_time);
				holder.replyCountView = (TextView) convertView.findViewById(R.id.item_back);
				holder.contentView = (TextView) convertView.findViewById(R.id.item_content);	
				holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		
			// With no book name the row shows a fixed title; otherwise the book and subject are
			// joined as bookname[sujectname], for example "A[B]".
			if(TextUtils.isEmpty(bean.bookname)){
				holder.nameView.setText(getString(R.string.discuss_totile));
			}else{
				holder.nameView.setText(bean.bookname+"["+bean.sujectname+"]");
			}
			holder.timeView.setText(CommonUtils.formatTime(bean.createtime));
			holder.replyCountView.setText(bean.replycount);
			holder.contentView.setText(bean.title);
			// gradescore is parsed as a float for the rating, so a null score throws
			// NullPointerException and a non-numeric one throws NumberFormatException.
			holder.ratingBar.setRating(Float.parseFloat(bean.gradescore));
			// The cover loads through imageLoader with the placeholders built in onCreate.
			imageLoader.displayImage(bean.coverurl,holder.iconView,imageOptions,null);
			
			// Tapping the cover opens the book's detail page by bigBookId, while tapping the rest
			// of the row opens the discussion itself.
			holder.iconView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MyDiscussActivity.this,BookDetailActivity.class);
					intent.putExtra("bigBookId",bean.bigbookid);
					startActivity(intent);
				}
			});
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MyDiscussActivity.this, DiscussItemActivity.class);
					intent.putExtra("id", bean.id);
					intent.putExtra("bookname", bean.bookname);
					startActivity(intent);
				}
			});
			
			// The row's long click shows the same confirmation as DeleteConfirmListener and
			// consumes the event by returning true.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MyDiscussActivity.this);
					builder.setTitle(getString(R.string.app_name));
					builder.setMessage(getString(R.string.delete_discuss_notif));  // 消息内容
					builder.setPositiveButton(getString(R.string.bookrack_sure), new DialogInterface.OnClickListener() {   // 设置确定键，并设置删除操作
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							deletePosition = position;    // 记录要删除的位置
			                final MyDiscussBean bean = (MyDiscussBean) adapter.getItem(position);
			                deleteDiscuss(bean);   // 开始删除此评论
						}
					});
					builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {  // 设置取消键，取消删除操作
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();  // 展示警告框
					return true;
				}
			});
				
			return convertView;
		}
		
		class ViewHolder{
			public ImageView iconView;
			public TextView nameView;
			public TextView timeView;
			public TextView replyCountView;
			public TextView contentView;
			public RatingBar ratingBar;
		}
	}
	
	/**
	 * Sends the page request as extra parameters: the user id, a page size of 20 and the current
	 * pageNo as text, tagged with request type 1.
	 */
	private void requestUserDiscussions(String userId) {
		if (CommonUtils.isNetworkAvailable(this)) {
			extraParams.clear();
			putExtraParam("userid", userId);
			putExtraParam("pagesize", "20");
			putExtraParam("pageno", pageNo + "");
			requestType = 1;
			sendRequest(ApiConstants.API_BASE_URL + ApiConstants.USER_DISCUSS_LIST_PATH, true,requestType);
			
		}else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			// Only a pull-up advanced pageNo, so only that mode steps it back and completes the
			// footer indicator.
			if (refreshMode == 3) {
				pageNo--;
				pullRefreshView.onFooterRefreshComplete();
			}
		}
	}
	
	@Override
	protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
		super.onRequestFailed(t, response, requestCode, url);
		// Only a failed page load in pull-up mode undoes the page advance; a failed delete changes
		// nothing here.
		if (requestCode == 1 && refreshMode == 3) {
			pageNo--;
			pullRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	protected void onRequestSuccess(String result, int requestType) {
		super.onRequestSuccess(result, requestType);
		if(result==null){
			 showToast( "Please try again later.", Toast.LENGTH_SHORT);
		}else{
			String code = CommonUtils.getJsonValue(result, "code");
			if("200".equals(code)){
				String info = CommonUtils.getJsonValue(result, "info");
				// An empty info, or one of at most two characters such as "[]", is handled before
				// the type switch, so this applies to both page loads and delete replies: the
				// footer is shown and the running indicator is completed.
				if(CommonUtils.isEmpty(info)||info.length()<=2){
					if(!footerShown ) {
						  footerShown = true;
						  listView.addFooterView(footerView,null,false);
					}
					footerView.setVisibility(View.VISIBLE);
					if(refreshMode == 2) {
						pullRefreshView.onHeaderRefreshComplete();
					}else if (refreshMode == 3){
						pullRefreshView.onFooterRefreshComplete();
					}
				}else{
					switch (requestType) {
						case 1:
							new ArrayList<MyDiscussBean>();
							Type myDiscussType = new TypeToken<ArrayList<MyDiscussBean>>() {}.getType();
							List<MyDiscussBean> discussList = new Gson().fromJson(info,myDiscussType);
							// 20 or more rows means another page may exist, so the footer is
							// detached and finish is cleared; fewer rows attach and show the
							// footer and set finish.
							if(discussList!=null&&discussList.size()!=0
									&&discussList.size()>=20){
								footerView.setVisibility(View.GONE);
								  
								  if(footerShown ) {
									  footerShown = false;
									  listView.removeFooterView(footerView);
								  }
								
								pullRefreshView.finish = false;
							} else {
								if(!footerShown ) {
									  footerShown = true;
									  listView.addFooterView(footerView,null,false);
								}
								footerView.setVisibility(View.VISIBLE);
								
								pullRefreshView.finish = true;
							}
							// A pull-down clears old rows only when the new page has data, so an
							// empty list leaves the current rows in place.
							if(discussList!=null&&!discussList.isEmpty()){
								if (refreshMode == 2) {
									adapter.clearItems();
									pullRefreshView.onHeaderRefreshComplete();
								} else if (refreshMode == 3){
									pullRefreshView.onFooterRefreshComplete();
								} 
								adapter.addItems(discussList);
								adapter.notifyDataSetChanged();
							}else{
								if (refreshMode == 2) {
									pullRefreshView.onHeaderRefreshComplete();
								} else if (refreshMode == 3){
									pullRefreshView.onFooterRefreshComplete();
								} 
							}
							
							break;
						case 2:
							// A delete counts as done only when info's affected_rows is "1"; any
							// other value leaves the list unchanged and shows no message.
							String flag=CommonUtils.getJsonValue(info, "affected_rows");
							if(flag=="1"||"1".equals(flag)){
								adapter.removeItem(deletePosition);
								adapter.notifyDataSetChanged();
								showMessage(getString(R.string.delete_discuss_success));
								
								//修改评论数
								ApiConstants.CURRENT_USER.discusscount = Integer.parseInt(ApiConstants.CURRENT_USER.discusscount)-1+"";
								ContentValues values=new ContentValues();
								values.put("DISCUSSCOUNT", ApiConstants.CURRENT_USER.discusscount);
								// Stores the new count in the current user's row of the USER
								// table, matched by UID.
								dbManager.updateRow("USER", values, "UID = "+ApiConstants.CURRENT_USER.uid, null);
							}
							break;
				}
				
			   }
			     
		   }else{
			 // A non-200 code shows the failure message for either request type, but only page
			 // loads close an indicator, and a pull-up also steps pageNo back.
			 showMessage(getString(R.string.discuss_fail));
			 if (requestType == 1) {
				 if (refreshMode == 2) {
					 pullRefreshView.onHeaderRefreshComplete();
				 } else if (refreshMode == 3) {
					 pageNo--;
					 pullRefreshView.onFooterRefreshComplete();
				 }
			 }
		   }
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Non-back keys keep the default handling; back returns RESULT_OK with an empty intent and
		// finishes, the same as the back button in onClick.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK, new Intent()); 
			finish();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			setResult(RESULT_OK, new Intent()); 
			finish();
			break;
		default:
			break;
		}

	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshMode = 3;
		// pageNo advances before the request is sent and steps back if the page cannot be loaded.
		pageNo ++;
		
		requestUserDiscussions(ApiConstants.CURRENT_USER.uid);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshMode = 2;
		// A pull-down restarts from page 1 and clears finish, so pull-up paging works again after
		// the last page was reached.
		pageNo = 1;
		pullRefreshView.finish = false;
		requestUserDiscussions(ApiConstants.CURRENT_USER.uid);
	}

}
